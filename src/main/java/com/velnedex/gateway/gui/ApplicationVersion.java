/*
 * Holds a major.minor.revision version plus a release-candidate number. It can be built from
 * numbers or parsed from a dotted string, and it formats itself as short, full or RC text.
 */
package com.velnedex.gateway.gui;

public class ApplicationVersion {
	private int major;
	private int minor;
	private int revision;
	private int rc;

	public ApplicationVersion() {
		major = 0;
		minor = 0;
		revision = 0;
		rc = 0;
	}

	public ApplicationVersion(int major, int minor, int revision) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		this.rc = 0;
	}

	public ApplicationVersion(String version) throws Exception {
		try {
			String sequence[] = version.trim().split("\\.");
			
			if (sequence.length == 0 || sequence.length > 3) {
				throw new Exception();
			}

			if (sequence.length >= 1) {
				major = Integer.valueOf(sequence[0]);
			}

			if (sequence.length >= 2) {
				minor = Integer.valueOf(sequence[1]);
			}

			if (sequence.length == 3) {
				revision = Integer.valueOf(sequence[2]);
			}

			rc = 0;
		} catch (Exception e) {
			throw new Exception("Invalid application version identifier.");
		}
	}

	/**
	 * The short form leaves out the revision, so 2.5.7 gives "2.5".
	 */
	public String getVersion() {
		return String.format("%d.%d", major, minor);
	}

	public String getFullVersion() {
		return String.format("%d.%d.%d", major, minor, revision);
	}

	public String getRcVersion() {
		return String.format("RC%d", rc);
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public int getRc() {
		return rc;
	}

	public void setRc(int rc) {
		this.rc = rc;
	}
}
