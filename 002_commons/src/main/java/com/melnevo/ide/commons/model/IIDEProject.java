package com.melnevo.ide.commons.model;

/** A project of the IDE that contains resources. */
public interface IIDEProject {
}
