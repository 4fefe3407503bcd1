/*
 * Declares no methods; PresenterImpl implements it alongside ViewMarker.
 */
package app.mvp.contract;

public interface PresenterContract {
}
