package envio;

/**
 * Holds the JSON payload that a screen prepares for a send service just before starting it
 * (MisActividades sets it for the wandering-client send).
 */
public class DatosEnvio {
    public static String json;
}
