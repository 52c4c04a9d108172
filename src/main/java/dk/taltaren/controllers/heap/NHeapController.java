package dk.taltaren.controllers.heap;

/**
 * Reads the heap of this process.
 */
public class NHeapController {

	/**
	 * True when more than usedOfMax of the maximum heap is in use and less than freeOfTotal of the
	 * allocated heap is free.
	 */
	public static boolean isCurrentHeapLow(float usedOfMax, float freeOfTotal) {
		Runtime runtime = Runtime.getRuntime();
		long total = runtime.totalMemory();
		long free = runtime.freeMemory();
		// Example with (0.8, 0.1), max 256 MB, total 220 MB, free 10 MB: 210 > 204.8 and 10 < 22,
		// so low.
		return total - free > runtime.maxMemory() * usedOfMax && free < total * freeOfTotal;
	}
}
