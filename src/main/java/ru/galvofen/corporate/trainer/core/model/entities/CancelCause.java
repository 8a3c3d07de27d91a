/*
 * Pairs a cancel-cause identifier with its display name.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

public class CancelCause {
    /**
     * Identifier
     */
    public String uid;

    /**
     * Name
     */
    public String name;
}
