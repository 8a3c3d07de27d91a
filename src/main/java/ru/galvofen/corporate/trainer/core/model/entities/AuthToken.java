/*
 * Holds an authentication key and the customer id it belongs to.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

public class AuthToken {
    /**
     * Key
     */
    public String key;
    /**
     * Customer Id
     */
    public String customerId;
}
