/*
 * Callback that applies a ScreenFlashUiState to the screen-flash UI.
 */
package camera;

import control.ScreenFlashUiState;

public interface ScreenFlashUi {
    void applyUi(ScreenFlashUiState state);
}
