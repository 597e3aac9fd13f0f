package SolbeRix;

/** The TokenStream under the name SsasMetadataProvider uses. */
class Tokenizer extends TokenStream {
	public Tokenizer(String text) {
		super(text);
	}
}
