/*
 * Scores a grid of byte cells with four independent penalty rules and tells, for each of eight QR
 * mask patterns, whether a given cell is flipped. Every method reads the cells through matrix.c(),
 * using matrix.a() as the row count and matrix.b() as the column count, and no state is shared
 * between calls.
 */
package com.google.a.g.c;

final class d
{
	// Sum of the horizontal and the vertical run penalties.
	static int a(com.google.a.g.c.b matrix)
	{
		int penalty = 0;

		for (int i = 0; i < 2; ++i)
		{
			boolean isHorizontal = (i == 0);
			penalty += a(matrix, isHorizontal);
		}

		return penalty;
	}

	// Adds 3 for each run of five equal cells and 1 for every further cell of that run.
	private static int a(com.google.a.g.c.b matrix, boolean isHorizontal)
	{
		byte previousValue = -1; // True, false, or -1 for neither.
		int penalty = 0;
		int max;
		int max_inner;

		if (isHorizontal)
		{
			max = matrix.a();
			max_inner = matrix.b();
		}
		else
		{
			max = matrix.b();
			max_inner = matrix.a();
		}
		byte[][] array = matrix.c();

		for (int outer = 0; outer < max; ++outer)
		{
			// Starting count at 0 gives each line's first cell a count of 1 whether or not it
			// equals the last cell of the previous line, so runs never span lines.
			int count = 0;
			for (int inner = 0; inner < max_inner; ++inner)
			{
				byte value;
				if (isHorizontal)
					value =  array[outer][inner];
				else
					value =  array[inner][outer];

				if (value == previousValue)
				{
					++count;
					// Example: seven equal cells add 3 at the fifth, then 1 each at the sixth and
					// seventh, 5 in all.
					if (count == 5)
					{
						penalty += 3;
					}
					else if (count > 5)
					{
						++penalty;
					}
				}
				else
				{
					previousValue = value;
					count = 1;
				}
			}
		}
		return penalty;
	}

	// Returns true where the given mask pattern evaluates to zero at (i, j).
	static boolean a(int maskPattern, int i, int j)
	{
		boolean invert = false;

		if (!f.h(maskPattern))
			throw new IllegalArgumentException("Invalid mask pattern");

		switch (maskPattern)
		{
			case 0:
				invert = ((i + j) & 0x01) == 0;
				break;
			case 1:
				invert = (j & 0x01) == 0;
				break;
			case 2:
				invert = i % 3 == 0;
				break;
			case 3:
				invert = (i + j) % 3 == 0;
				break;
			case 4:
				// j >>> 1 changes every two columns and i / 3 every three rows; for (4, 3) the sum
				// is 1 + 1 = 2, even, so true.
				invert = (((j >>> 1) + (i / 3)) & 0x01) == 0;
				break;
			case 5:
				int temp = (i * j);
				// For non-negative coordinates this is true only when i * j is a multiple of 6:
				// (2, 3) gives 0 + 0 and is true, while (1, 3) gives 0 + 1 and is false.
				invert = (temp % 3 + (temp & 0x01)) == 0;
				break;
			case 6:
				temp = (i * j);
				invert = ((temp % 3 + (temp & 0x01)) & 0x01) == 0;
				break;
			case 7:
				invert = ((((i * j) % 3) + ((i + j) & 0x01)) & 0x01) == 0;
				break;
			default:
				throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
		}
		return invert;
	}

	// Adds 3 for every 2x2 block of equal cells.
	static int b(b matrix)
	{
		int penalty = 0;
		int width = matrix.b();
		int height = matrix.a();

		byte[][] array = matrix.c();

		// Both loops stop one short of each edge so the right and lower neighbours stay in bounds;
		// overlapping blocks all count, so a uniform 3x3 area adds 12.
		for (int i = 0; i < height - 1; i++)
		{
			for (int ii = 0; ii < width - 1; ii++)
			{
				byte val = array[i][ii];
				if (val == array[i][ii + 1] && val == array[i + 1][ii]
						&& val == array[i + 1][ii + 1])
				{
					penalty += 3;
				}
			}

		}
		return penalty;

	}

	// Adds 40 for every 1011101 pattern bordered by four empty cells on either side.
	static int c(b matrix)
	{
		int penalty = 0;
		int width = matrix.b();
		int height = matrix.a();
		byte[][] array = matrix.c();

		for (int i = 0; i < height; i++)
		{
			for (int ii = 0; ii < width; ii++)
			{

				if (ii + 6 < width && array[i][ii] == 1 && array[i][ii + 1] == 0
						&& array[i][ii + 2] == 1 && array[i][ii + 3] == 1
						&& array[i][ii + 4] == 1 && array[i][ii + 5] == 0
						&& array[i][ii + 6] == 1)
				{
					// Four zeros on either side qualify, and the || makes the match add 40 once
					// even when both sides qualify.
					if ((ii + 10 < width && array[i][ii + 7] == 0
							&& array[i][ii + 8] == 0 && array[i][ii + 9] == 0 && array[i][ii + 10] == 0)
							|| (ii - 4 >= 0 && array[i][ii - 1] == 0
									&& array[i][ii - 2] == 0
									&& array[i][ii - 3] == 0 && array[i][ii - 4] == 0))
					{
						penalty += 40;
					}
				}

				if (i + 6 < height && array[i][ii] == 1
						&& array[i + 1][ii] == 0 && array[i + 2][ii] == 1
						&& array[i + 3][ii] == 1 && array[i + 4][ii] == 1
						&& array[i + 5][ii] == 0 && array[i + 6][ii] == 1)
				{
					if ((i + 10 < height && array[i + 7][ii] == 0
							&& array[i + 8][ii] == 0 && array[i + 9][ii] == 0 && array[i + 10][ii] == 0)
							|| (i - 4 >= 0 && array[i - 1][ii] == 0
									&& array[i - 2][ii] == 0
									&& array[i - 3][ii] == 0 && array[i - 4][ii] == 0))
					{
						penalty += 40;
					}
				}

			}

		}

		return penalty;
	}

	// Adds 10 for every 5 percent that the share of set cells deviates from 50 percent.
	static int d(b matrix)
	{
		int blackCount = 0;
		int bit;
		byte[][] array = matrix.c();

		int width = matrix.b();
		int height = matrix.a();

		for (int i = 0; i < height; i++)
			for (int ii = 0; ii < width; ii++)
			{
				bit = array[i][ii];
				if (bit == 1)
					blackCount++;
			}
		// matrix.a() is the height again; an empty matrix makes total 0 and the division NaN, and
		// the int cast turns that into a penalty of 0.
		int total = width * matrix.a();
		double percentageDark = 100 * ((double) blackCount / (double) total);

		// Example: 265 set cells out of 441 is about 60.09 percent, and 10.09 / 5 truncates to 2,
		// giving 20.
		int penalty = (int) (Math.abs(percentageDark - 50) / 5);

		return 10 * penalty;

	}
}
