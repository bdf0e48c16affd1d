/*
 * A second kind of book that adds no features beyond those of Book.
 */
package library;

public interface SpecialistBook extends Book {
} // SpecialistBook
