/*
 * Stand-in for the host platform's ResManager: gives the text itself, with no translations.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
        return text;
    }
}
