package ru.galvofen.corporate.trainer.core.model.entities;

/**
 * Reply of signOut; nothing in it is read.
 */
public class Token {
}
