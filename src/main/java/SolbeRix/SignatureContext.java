package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/** The references taking part in one run of a SignatureProcessor, and the one being written. */
class SignatureContext
{
    final List<SignatureReference> references = new ArrayList<>();
    SignatureReference current;
}
