package SolbeRix;

/**
 * The TokenStream under the short names SsasMetadataProvider calls: c() reads a token, c(s)
 * expects one, a() is true at the end.
 */
class Tokenizer extends TokenStream {
	public Tokenizer(String text) {
		super(text);
	}
}
