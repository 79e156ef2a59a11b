/*
 * Collects the short JSON keys used in the app's hand-built JSON text, with three helpers that
 * wrap a key in quotes for string concatenation. Some keys share a value, such as cd, dt and id,
 * so they are told apart only by the object they appear in.
 */
package model;

public class JsonStruct {
    public static final String NAVE_ID = "nvid";
    public static final String RECORDS = "records";
    public static final String WORKER = "wrk";
    public static final String AREA = "ar";
    public static final String CROP_CLASS = "cls";
    public static final String FROZEN = "frz";
    public static final String SCAN_METHOD = "smt";
    public static final String PRICE = "pr";
    public static final String DATA = "dt";
    public static final String AMOUNT = "amt";
    public static final String MODIF_AUTOR = "mod_id";
    public static final String EDITED = "edited";
    public static final String MODIF = "modif";
    public static final String GROUP_ID = "gid";
    public static final String GROUP_NAME = "group";
    public static final String BOX_CODE = "cd";
    public static final String BOX_WEIGHT = "wag";
    public static final String BOX_RATING = "rat";
    public static final String GROUP_FILES = "groupFiles";
    public static final String FILE_NAME = "fileName";
    public static final String FILE_ID = "fileID";
    public static final String NEXT_ID = "nextID";
    public static final String TAG_OPEN = "{";
    public static final String TAG_CLOSE = "}";
    public static final String GR_REG_BOXES = "registeredBoxes";
    public static final String PT_NAME = "nm";
    public static final String PT_CODE = "cd";
    public static final String PT_ID = "id";
    public static final String PT_WEIGHTING = "wg";
    public static final String PT_PROFILE = "pi";
    public static final String PT_DATE = "dt";
    public static final String PT_RATING = "rt";
    public static final String PT_WEIGHT = "wgt";
    public static final String PT_RATE = "rte";
    public static final String FILES = "files";
    public static final String SCANNER_PROFILE_ID = "pid";
    public static final String REGISTERED_FOR_GROUP = "rfg";
    public static final String PROFILE_ID = "id";
    public static final String PROFILE_NAME = "name";
    public static final String PROFILE_PIN = "pin";

    /**
     * Returns the key, the colon and the opening quote of a string value; the caller appends the
     * value and the closing quote, as RegisterPoint.toJSON does.
     */
    public static String getAsJsonTag (String name) {
        return "\"" + name + "\":\"";
    }

    /**
     * Leaves the value unquoted, for the numbers, booleans, arrays or objects the caller appends.
     */
    public static String getAsJsonPar (String name) {
        return "\"" + name + "\":";
    }

    /**
     * Quotes a bare string, with no colon, for use as a value or an array element.
     */
    public static String getAsJsonVal (String name) {
        return "\"" + name +"\"";
    }
}
