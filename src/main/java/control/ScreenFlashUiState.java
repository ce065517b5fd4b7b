/*
 * An empty type with no state or behaviour of its own.
 */
package control;

public class ScreenFlashUiState {
}
