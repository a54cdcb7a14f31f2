// Stand-in for the encoder context of Firebase's encoders (com.google.firebase:firebase-encoders,
// served by no public registry; named here as the app's shrunken code names it): what each encode
// call hands back so that calls can be chained.
package encodercontext;

public interface EncoderContext {
}
