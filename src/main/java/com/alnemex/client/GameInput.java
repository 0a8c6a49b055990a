package com.alnemex.client;

/**
 * Permet de jouer dans un jeu web (ex. Minecraft Classic) : pointer-lock, souris
 * et clavier sont simulés en JavaScript.
 */
public final class GameInput {

    private GameInput() {
    }

    /**
     * Shim installé dans la page et dans toutes ses frames : il remplace
     * requestPointerLock / exitPointerLock / pointerLockElement par une version
     * simulée et expose __alnemexMove, __alnemexKey et __alnemexExit. __alnemexAll
     * applique une fonction à chaque frame.
     */
    public static final String SHIM = """
            (function(){
              function install(w){
                try{
                  if(!w || w.__alnemexShim) return; w.__alnemexShim = true;
                  var d = w.document, locked = null;
                  function fire(){ try{ d.dispatchEvent(new w.Event('pointerlockchange')); }catch(e){} }
                  w.Element.prototype.requestPointerLock = function(){ locked = this; setTimeout(fire,0); return w.Promise.resolve(); };
                  Object.defineProperty(w.Document.prototype,'pointerLockElement',{configurable:true,get:function(){ return locked; }});
                  w.Document.prototype.exitPointerLock = function(){ if(locked){ locked = null; setTimeout(fire,0); } };
                  w.__alnemexMove = function(dx,dy){
                    var t = locked || d;
                    t.dispatchEvent(new w.MouseEvent('mousemove',{bubbles:true,cancelable:true,movementX:dx,movementY:dy,
                      clientX:w.innerWidth/2,clientY:w.innerHeight/2,screenX:w.innerWidth/2,screenY:w.innerHeight/2}));
                  };
                  w.__alnemexKey = function(type,key,code,kc){
                    var e = new w.KeyboardEvent(type,{key:key,code:code,bubbles:true,cancelable:true});
                    Object.defineProperty(e,'keyCode',{get:function(){return kc;}});
                    Object.defineProperty(e,'which',{get:function(){return kc;}});
                    (d.activeElement || d.body || d).dispatchEvent(e);
                  };
                  w.__alnemexExit = function(){ if(locked){ locked = null; fire(); } };
                }catch(e){}
              }
              function all(w){ install(w); try{ for(var i=0;i<w.frames.length;i++) all(w.frames[i]); }catch(e){} }
              all(window);
              window.__alnemexAll = function(fn){ (function run(w){ try{ fn(w); }catch(e){} try{ for(var i=0;i<w.frames.length;i++) run(w.frames[i]); }catch(e){} })(window); };
            })();
            """;

    /** Déplacement souris virtuel : appliqué à la cible du pointer-lock en cours (ou document). */
    public static String moveJs(int dx, int dy) {
        // Only ints are concatenated here, so no escaping is needed. If the shim is missing, the
        // script does nothing. Every frame that has the shim gets the move.
        return "window.__alnemexAll&&__alnemexAll(function(w){w.__alnemexMove&&w.__alnemexMove(" + dx + "," + dy + ")});";
    }

    /** Relâche le pointer-lock simulé. */
    public static String exitJs() {
        return "window.__alnemexAll&&__alnemexAll(function(w){w.__alnemexExit&&w.__alnemexExit()});";
    }

    /**
     * Appui/relâchement de touche injecté dans toutes les frames qui ont le shim.
     * Mappe la touche Minecraft (GLFW) vers key/code/keyCode. Renvoie null si la
     * touche n'est pas gérée.
     */
    public static String keyJs(boolean down, int glfwKey) {
        String key, code;
        int kc;
        // GLFW letter codes equal uppercase ASCII: 65 gives key "a", code "KeyA" and keyCode 65.
        if (glfwKey >= 65 && glfwKey <= 90) {
            char c = (char) glfwKey;
            key = String.valueOf(Character.toLowerCase(c));
            code = "Key" + c;
            kc = glfwKey;
        } else if (glfwKey >= 48 && glfwKey <= 57) {
            key = String.valueOf((char) glfwKey);
            code = "Digit" + key;
            kc = glfwKey;
        } else {
            // Left and right modifiers share key and keyCode; only code tells them apart.
            switch (glfwKey) {
                case 340 -> { key = "Shift"; code = "ShiftLeft"; kc = 16; }
                case 344 -> { key = "Shift"; code = "ShiftRight"; kc = 16; }
                case 341 -> { key = "Control"; code = "ControlLeft"; kc = 17; }
                case 345 -> { key = "Control"; code = "ControlRight"; kc = 17; }
                case 265 -> { key = "ArrowUp"; code = "ArrowUp"; kc = 38; }
                case 264 -> { key = "ArrowDown"; code = "ArrowDown"; kc = 40; }
                case 263 -> { key = "ArrowLeft"; code = "ArrowLeft"; kc = 37; }
                case 262 -> { key = "ArrowRight"; code = "ArrowRight"; kc = 39; }
                case 32 -> { key = " "; code = "Space"; kc = 32; }
                case 257 -> { key = "Enter"; code = "Enter"; kc = 13; }
                case 258 -> { key = "Tab"; code = "Tab"; kc = 9; }
                case 259 -> { key = "Backspace"; code = "Backspace"; kc = 8; }
                // Any other key gives null, and callers must check before running the script.
                default -> { return null; }
            }
        }
        String type = down ? "keydown" : "keyup";
        // key and code come only from the fixed values above and hold no quote or backslash, so
        // they go into single-quoted literals unescaped.
        return "window.__alnemexAll&&__alnemexAll(function(w){w.__alnemexKey&&w.__alnemexKey('" + type + "','"
                + key + "','" + code + "'," + kc + ")});";
    }

    public static boolean isGameSite(String url) {
        // This is a substring test over the whole URL; null gives false.
        return url != null && url.contains("classic.minecraft.net");
    }
}
