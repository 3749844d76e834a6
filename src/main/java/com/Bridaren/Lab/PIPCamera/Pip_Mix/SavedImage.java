package com.Bridaren.Lab.PIPCamera.Pip_Mix;

/**
 * Absolute path of the picture the editor saved last; the share screen shows and shares it.
 */
public class SavedImage {
    /**
     * Null until a picture is saved. Being static, it is lost when the process ends.
     */
    public static String path;
}
