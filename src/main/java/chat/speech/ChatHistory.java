/*
 * Keeps chat messages newest first: addFirst inserts at index 0, and getMessages returns the live
 * list itself rather than a copy.
 */
package chat.speech;

import chat.model.ChatMessage;

import java.util.ArrayList;

public class ChatHistory {

    private ArrayList<ChatMessage> messages ;

    public ChatHistory(){
        this.messages = new ArrayList<>();
    }
    public void addFirst(ChatMessage message){
        this.messages.add(0,message);
    }
    public  ArrayList<ChatMessage> getMessages(){
        return this.messages;
    }
}
