package datos;

import java.util.ArrayList;

/**
 * Data handed from one screen to the next: the promotions of an imported order or quote, set by
 * MisActividades before it opens the preview.
 */
public class SharedData {
    public static ArrayList promocionesImportadas;
}
