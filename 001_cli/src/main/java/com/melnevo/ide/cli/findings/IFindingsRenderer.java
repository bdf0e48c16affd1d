package com.melnevo.ide.cli.findings;

import com.melnevo.ide.commons.findings.IdeFinding;

import java.io.IOException;
import java.util.Collection;

/**
 * Renders Finding Views in some format.
 */
@FunctionalInterface
public interface IFindingsRenderer {

    /**
     * Renders all findings.
     */
    void render(Collection<IdeFinding> findings) throws IOException;

}
