package SolbeRix;

class ProgressTracker
{
	long total = 0L;
	private int percent = -1;

	/**
	 * Keeps the last percentage when total or done is not positive, and -1 before the first. For
	 * example, 50 of 200 gives 25.
	 */
	int computePercent(long done) {
		if ((this.total > 0L) && (done > 0L)) {
			this.percent = ((int) (100L * done / this.total));
		}

		return this.percent;
	}
}
