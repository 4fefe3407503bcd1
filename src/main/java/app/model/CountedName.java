package app.model;

import java.io.Serializable;

/**
 * Pairs a name with a count; Serializable so instances can go through object streams.
 */
public class CountedName implements Serializable {

    String name = "";
    int count = 0;

    public CountedName(String name, int count){
        this.name = name;
        this.count = count;
    }

    public int getCount(){return count;}
    public String getName(){return name;}

}
