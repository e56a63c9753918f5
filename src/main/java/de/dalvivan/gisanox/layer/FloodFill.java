/*
 * Performs a scanline flood fill over a lat/lon index grid, driven entirely by a Data callback.
 * The callback says which cells qualify, which are already filled, and how to paint one. Seeds are
 * kept on a stack. For each popped seed the fill walks left to the start of its qualifying run and
 * then paints rightwards. While painting it pushes a new seed at the start of each qualifying run
 * it meets in the rows above and below.
 */
package de.dalvivan.gisanox.layer;

import java.util.ArrayDeque;
import java.util.Deque;

public class FloodFill {

	public void floodFill(FloodFill.Data data, int[] startIx) {

		Deque<int[]> seedDeque = new ArrayDeque<>(data.getLonSize());

		seedDeque.push(startIx);

		while (!seedDeque.isEmpty()) {
			// Each seed is a {latIx, lonIx} pair: row first, column second.
			int[] ix = seedDeque.pop();

			int latIx = ix[0];
			int lonIx = ix[1];

			// go left
			while (lonIx > 0) {
				if (data.checkFill(latIx, lonIx - 1)) {
					lonIx--;
				} else {
					break;
				}
			}

			// These flags record whether a seed was already pushed for the current run in each
			// neighbouring row, so a run yields one seed instead of one per cell.
			boolean fillNorth = false;
			boolean fillSouth = false;

			// paint right
			while (lonIx < data.getLonSize()) {

				if (data.checkFill(latIx, lonIx)) {
					//paint field
					data.fill(latIx, lonIx);

					// north
					if ((latIx + 1) < data.getLatSize() &&
							!data.checkAlreadyFilled(latIx + 1, lonIx)) {
						// Neighbours already filled are never seeded again, which keeps painted
						// cells from being revisited endlessly.
						fillNorth = checkRow(seedDeque, data, fillNorth, latIx + 1, lonIx);
					}

					// south
					if (latIx - 1 >= 0 &&
							!data.checkAlreadyFilled(latIx - 1, lonIx)) {
						fillSouth = checkRow(seedDeque, data, fillSouth, latIx - 1, lonIx);
					}

				} else {
					break;
				}

				lonIx++;
			}
		}
	}

	/**
	 * Returns the updated run flag. It pushes a seed and returns true on the first qualifying cell
	 * of a run, returns false when the run breaks, and otherwise keeps the flag; e.g. neighbours
	 * that qualify, qualify, fail, qualify at columns 0 to 3 give seeds at columns 0 and 3.
	 */
	private boolean checkRow(Deque<int[]> seedDeque, FloodFill.Data data, boolean fillRow, int latIx, int lonIx) {
		if (!fillRow && data.checkFill(latIx, lonIx)) {
			// add seed in the neighbouring row
			seedDeque.push(new int[]{latIx, lonIx});
			return true;
		} else if (fillRow && !data.checkFill(latIx, lonIx)) {
			return false;
		}

		return fillRow;
	}


	/**
	 * Callbacks giving the grid size, the fill condition, the already-filled test and the paint
	 * action used by floodFill.
	 */
	interface Data {
		int getLatSize();

		int getLonSize();

		boolean checkFill(int latIx, int lonIx);

		boolean checkAlreadyFilled(int latIx, int lonIx);

		void fill(int latIx, int lonIx);
	}
}
