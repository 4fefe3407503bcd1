package com.quaravel.dialoguelogiclib.lib;

import app.community.sync.CommunityCount;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A community as the chat feed lists it: its title is its id, its subtitle its name, and its
 * options the unread counts per contact.
 */
public class DialogueItem implements Serializable {

    private String audioUrl;
    private String code;
    private String extra;
    private String imageUrl;
    private String name;
    private String subtitle;
    private String title;
    private ArrayList<CommunityCount> options;
    private String id;
    private String type;
    private String description;
    private String hint;
    private String label;
    private String nextId;
    private String note;
    private String text;
    private String videoUrl;

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<CommunityCount> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<CommunityCount> options) {
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
