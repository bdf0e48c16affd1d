/*
 * A kind of book that adds no features beyond those of Book.
 */
package library;

public interface GuideBook extends Book {
} // GuideBook
