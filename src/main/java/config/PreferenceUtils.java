package config;

import java.util.List;

import modelos.FileModel;

/**
 * The files chosen in SeleccionarFilesActivity, kept for the whole process so the selection
 * survives leaving and reopening the screen.
 */
public final class PreferenceUtils {
    public static List<FileModel> selectedFiles;

    private PreferenceUtils() {
    }
}
