/*
 * Mutable slot holding one ScreenFlashUi, or null until one is set.
 */
package camera;

public class ScreenFlashHolder {
    public ScreenFlashUi flashUi;
}
