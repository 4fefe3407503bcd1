package app.api2;

import static app.meeting.RequestBody.enc;

public class RequestParams {
    RequestType type;
    String params = null;

    public RequestParams(RequestType type) {
        this.type = type;
    }

    /**
     * p must hold as many values as the type reads: texts 2, deletedevice 3, editdevice 4,
     * newdevice and login 6. Fewer values throw ArrayIndexOutOfBoundsException; login's values are
     * URL-encoded, the others joined as they are.
     */
    public String build(String... p) {

        switch (this.type) {

            case texts:
                params = "&ref=" + p[0] + "&la=" + p[1];
                break;

            case textgroups:
                params = "";
                break;

            case languages:
                params = "";
                break;

            case newdevice:
                params = "&i=" + p[0] + "&u=" + p[1] + "&device=" + p[2] + "&id=" + p[3] + "&number=" + p[4] + "&data=" + p[5];
                break;

            case deletedevice:
                params = "&i=" + p[0] + "&u=" + p[1] + "&device=" + p[2];
                break;

            case editdevice:
                params = "&i=" + p[0] + "&u=" + p[1] + "&device=" + p[2] + "&id=" + p[3];
                break;

            case session:
                params = "";
                break;

            case login:
                // Only login starts without a leading &.
                params = "app=" + enc(p[0]) + "&ref=" + enc(p[1]) + "&password=" + enc(p[2]) + "&to=" + enc(p[3]) + "&la=" + enc(p[4]) + "&de=" + enc(p[5]);
                break;
        }
        return this.params;
    }
}
