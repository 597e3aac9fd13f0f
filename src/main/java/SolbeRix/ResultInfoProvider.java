package SolbeRix;

/** Result sets a connection keeps by name, e.g. LastResultInfo; this driver keeps none, so getResultSet(name) throws. */
class ResultInfoProvider {
	ResultSet getResultSet(String name) throws OlapException {
		throw new OlapException("", Messages.format("The result [{0}] does not exist.", new Object[]{name}));
	}
}
