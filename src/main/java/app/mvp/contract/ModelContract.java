/*
 * Declares no methods; ModelImpl implements it, and PresenterImpl holds its model through this
 * type.
 */
package app.mvp.contract;

public interface ModelContract {
}
