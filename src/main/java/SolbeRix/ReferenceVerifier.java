/*
 * Recomputes the digests of the references in a SignatureInfo and compares them with the stored
 * values. verifyReferences saves each expected digest, blanks it and starts every reference. It
 * then runs process, whose output reaches the writeHeader and finishOutput overrides below, and
 * these feed each non-skipped reference. Afterwards the recomputed digests are compared with the
 * saved ones in index order.
 */
package SolbeRix;

class ReferenceVerifier extends SignatureProcessor
{
	private SignatureInfo signedInfo;
	private StringList referenceDigests = new StringList();

	public ReferenceVerifier() {
		super(null, new Object());
	}

	public void verifyReferences(SignatureInfo signedInfo, boolean skipExternal, boolean unused) {
		this.signedInfo = signedInfo;

		// keep the expected digests and clear them so that processing computes fresh ones
		this.referenceDigests.clear();
		for (int i = 0; i < this.signedInfo.references.size(); i++) {
			SignatureReference ref = this.signedInfo.references
					.get(i);
			// referenceDigests is filled in the same order as references, so index k pairs each
			// reference with its expected value.
			this.referenceDigests.add(ref.getDigestValue());
			ref.setDigestValue("");

			ref.begin(getContext(), true, skipExternal, unused);
		}

		fireProgress(0, 0);

		process();

		fireProgress(100, 0);

		TextValue digest = new TextValue();

		for (int k = 0; k < this.signedInfo.references.size(); k++) {
			SignatureReference ref = this.signedInfo.references
					.get(k);
			if (ref.isSkipped())
				continue;
			digest.setText(this.referenceDigests.get(k));
			if (!digest.textEquals(ref.getDigestValue())) {
				TextValue code = new TextValue();
				TextValue message2 = code;

				// An empty recomputed digest means nothing was fed for that reference, and it is
				// reported as the element not being found; otherwise both values appear in the
				// message.
				if (lengthOf(ref.getDigestValue()) == 0) {
					message2
							.setText("Cannot find XMLElement \"{1}\" with URI \"{0}\".");
					message2.replace("{0}", ref.getUri());
					message2.replace("{1}", ref.getElementName());
				} else {
					message2
							.setText("Failed to match digest value for the reference with URI \"{0}\": Expected \"{1}\" but was \"{2}\".");
					message2.replace("{0}", ref.getUri());
					message2.replace("{1}", digest.getText());
					message2.replace("{2}", ref.getDigestValue());
				}

				log(format("Error matching digest {0} value:", k));

				log(message2.getText());

				// The first mismatch ends verification with error 603, after both lines are
				// logged.
				throw new ComponentException(603, message2.getText());
			}
		}
	}

	@Override
	protected void writeHeader(int index, String text, String uri, String elementName,
			String extra) {
		byte[] buf = ByteUtil.toBytes(text);
		// Only the byte length of text is reported, not the bytes themselves.
		reportBytes((long) buf.length, 0);
		// Every header text is fed to each non-skipped reference. The byte count of text is reported
		// first.
		for (int i = 0; i < this.signedInfo.references.size(); i++) {
			SignatureReference ref = this.signedInfo.references
					.get(i);
			if (ref.isSkipped())
				continue;
			ref.update(text, false);
		}
	}

	@Override
	protected void finishOutput() {
		for (int i = 0; i < this.signedInfo.references.size(); i++) {
			SignatureReference ref = this.signedInfo.references
					.get(i);
			if (ref.isSkipped())
				continue;
			// The final update, with empty text and true, closes each reference's digest before
			// the base class finishes.
			ref.update("", true);
		}

		super.finishOutput();
	}
}
