/*
 * Declares no methods; PresenterImpl passes itself to ModelImpl through this type.
 */
package app.mvp.contract;

public interface ViewMarker {
}
