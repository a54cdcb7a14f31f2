/*
 * Three transition kinds as plain constants: POP, SIDE and SLIDE.
 */
package app.transition;

public enum TransitionType {
    POP,
    SIDE,
    SLIDE
}
