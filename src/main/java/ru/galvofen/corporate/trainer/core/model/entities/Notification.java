/*
 * One notification: its target object, note id, title, text, action, read flag and date.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

import utils.datetime.DateTime;

public class Notification {
    /**
     * ObjectType
     */
    public String objectType;

    /**
     * ObjectId
     */
    public String objectId;

    /**
     * NoteId
     */
    public String noteId;

    /**
     * Title
     */
    public String title;

    /**
     * Text
     */
    public String text;

    /**
     * Action
     */
    public String action;

    /**
     * Read
     */
    public boolean read;

    /**
     * Date
     */
    public DateTime date;

}
