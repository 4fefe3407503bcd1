/*
 * Connects a View2 to a ModelImpl. The constructor stores the view through a weak reference,
 * builds the model with itself as the ViewMarker, and then calls the view's onStart before
 * returning.
 */
package app.mvp.presenter;

import app.mvp.contract.ModelContract;
import app.mvp.contract.PresenterContract;
import app.mvp.contract.View2;
import app.mvp.contract.ViewMarker;
import app.mvp.model.ModelImpl;
import app.schedule.list.SchedulePresenter;

import java.lang.ref.WeakReference;

public class PresenterImpl implements PresenterContract, ViewMarker {

    private SchedulePresenter config;
    /**
     * Weak so the presenter does not keep the view alive; once the view is collected, get()
     * returns null.
     */
    private WeakReference<View2> viewRef;
    private ModelContract model;

    public PresenterImpl(View2 view, SchedulePresenter config){
        viewRef=new WeakReference<View2>(view);
        this.config=config;
        initModel();
    }

    private View2 getView(){
        if(viewRef==null){
            throw new NullPointerException("View is unavailable");
        }
        return viewRef.get();
    }

    private void initModel(){
        model=new ModelImpl(this, config);
        getView().onStart();
    }
}
