package com.melnevo.ide.commons.findings;

/**
 * The assessment (severity) of a finding, ordered from least to most severe.
 */
public enum EAssessment {
	GREEN, YELLOW, RED
}
