/*
 * Turns the 6.7 findings and pre-commit DTOs into the IDE's finding and result types. Both public
 * methods share convertFindings, which maps each finding through convertFinding and
 * convertLineRange and keeps the server's order.
 */
package com.melnevo.ide.commons.client.impl.v67.dtos;

import com.melnevo.ide.commons.findings.EAssessment;
import com.melnevo.ide.commons.findings.IdeFindingsWithCount;
import com.melnevo.ide.commons.findings.IdeLineRange;
import com.melnevo.ide.commons.findings.IdePreCommitResult;
import com.melnevo.ide.commons.findings.IdePreCommitResult.PreCommitErrorDetail;
import com.melnevo.ide.commons.findings.IdeTrackedFinding;
import com.melnevo.ide.commons.model.IdeCommit;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Converts the DTOs of the Melnevo 6.7 API to the IDE's types.
 */
public class Version67DtoConversionUtils {

	/** Converts the given findings. */
	public static IdeFindingsWithCount convertToIdeFindingsWithCount(FindingsWithCount67Dto findings) {
		return new IdeFindingsWithCount(convertFindings(findings.findings), findings.totalCount);
	}

	/**
	 * Converts the given pre-commit result; the given uniform paths are those the pre-commit analysis was asked
	 * for.
	 */
	public static IdePreCommitResult convertPreCommitResultDto(PreCommit3Result67Dto result,
			Collection<String> allUniformPaths) {
		// Each server error is carried over field by field, including a null uniform path for an
		// error of the whole analysis.
		List<PreCommitErrorDetail> errors = result.errors.stream()
				.map(error -> new PreCommitErrorDetail(error.type, error.message, error.uniformPath,
						error.invalidatesResults))
				.collect(Collectors.toList());
		// The token is passed on as is, so a finished analysis hands a null token to pending; all
		// requested paths are added whether or not they have findings.
		return IdePreCommitResult.pending(result.token).addGeneralPaths(allUniformPaths)
				.addFindings(convertFindings(result.findings)).addErrors(errors).build();
	}

	private static List<IdeTrackedFinding> convertFindings(List<Finding67Dto> findings) {
		return findings.stream().map(Version67DtoConversionUtils::convertFinding).collect(Collectors.toList());
	}

	private static IdeTrackedFinding convertFinding(Finding67Dto finding) {
		EAssessment assessment = null;
		// A null assessment stays null; otherwise the text must be the name of an EAssessment
		// constant, e.g. "RED".
		if (finding.assessment != null) {
			assessment = EAssessment.valueOf(finding.assessment);
		}
		List<IdeLineRange> secondaryLocations = finding.secondaryLocations.stream()
				.map(location -> convertLineRange(location.startLine, location.endLine)).collect(Collectors.toList());
		// The birth branch and timestamp become the commit that introduced the finding.
		return new IdeTrackedFinding(finding.id, assessment, finding.message, finding.groupName,
				finding.categoryName, finding.typeId, IdeCommit.atTimestamp(finding.birthBranchName,
						finding.birthTimestamp), finding.uniformPath,
				convertLineRange(finding.startLine, finding.endLine), secondaryLocations);
	}

	private static IdeLineRange convertLineRange(int startLine, int endLine) {
		if (startLine <= 0) {
			return IdeLineRange.unspecified();
		}
		return IdeLineRange.specified(startLine, endLine);
	}
}
