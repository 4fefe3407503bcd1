package app.meeting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestBody {

    String result = "";
    Endpoint endpoint;

    public RequestBody(Endpoint endpoint){
        this.endpoint = endpoint;
    }

    /**
     * strings must hold at least as many values as the chosen endpoint reads: login 3, newmeeting
     * 7, newmeetingmember 5, others 1 or 2. Fewer throws ArrayIndexOutOfBoundsException.
     */
    public String buildBody(String...strings){

        switch (endpoint){
            case login:
                result = "ref="+enc(strings[0])+"&password="+enc(strings[1])+"&app="+enc(strings[2]);
                break;
            case check:
                // check sends an empty body.
                result = "";
                break;
            case memberevents:
                result = "ref="+enc(strings[0]);
                break;
            case newmeeting:
                result = "name="+enc(strings[0])+
                         "&description="+enc(strings[1])+
                         "&date="+enc(strings[2])+
                         "&time="+enc(strings[3])+
                         "&duration="+enc(strings[4])+
                         "&to="+enc(strings[5])+
                         "&password="+enc(strings[6]);
                break;
            case newmeetingmember:
                result = "ref="+enc(strings[0])+
                         "&password="+enc(strings[1])+
                         "&name="+enc(strings[2])+
                         "&description="+enc(strings[3])+
                         "&type="+enc(strings[4]);
                break;
            case newmeetinginvitation:
                result = "ref="+enc(strings[0])+
                         "&person="+enc(strings[1]);
                break;
            case meeting:
                result = "ref="+enc(strings[0]);
                break;
            case completemeeting:
                result = "meeting="+enc(strings[0])+
                         "&ref="+enc(strings[1]);
                break;
            case text:
                result = "meeting="+enc(strings[0])+
                         "&key="+enc(strings[1]);
                break;
        }

        return result;
    }

    /**
     * Form-encodes one value as UTF-8, so a space becomes "+" and "&" or "=" cannot split fields.
     * A null value is sent as the literal text "null".
     */
    public static String enc(String value){
        if(value == null){
            return "null";
        }
        try{
            return URLEncoder.encode(value, "UTF-8");
        }catch(UnsupportedEncodingException e){
            // Every Java platform must support UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }



}
