package qnext.external.services.desktop.handler;

/**
 * Marks a class that handles part of a document.
 */
public interface Handler {
}
