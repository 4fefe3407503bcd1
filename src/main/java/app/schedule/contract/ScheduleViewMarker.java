/*
 * Declares no methods; SchedulePresenterImpl passes itself to ScheduleModelImpl through this type.
 */
package app.schedule.contract;

public interface ScheduleViewMarker {
}
