/*
 * View callback for the generic presenter; PresenterImpl calls onStart while it is being
 * constructed.
 */
package app.mvp.contract;

public interface View2 {

    void onStart();

}
