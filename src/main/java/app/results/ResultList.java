package app.results;

import app.transfer.DataBlock;

import java.util.ArrayList;

/**
 * Wraps the given list itself; getItems returns that same list.
 */
public class ResultList {
    ArrayList<DataBlock> items = new ArrayList<DataBlock>();

    public ResultList(ArrayList<DataBlock> items){
        this.items = items;
    }

    public ArrayList<DataBlock> getItems(){
        return items;
    }


}
