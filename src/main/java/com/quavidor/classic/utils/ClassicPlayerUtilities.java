package com.quavidor.classic.utils;

/**
 * Class with some useful functions related to Music Player.
 * 
 */
public class ClassicPlayerUtilities {

	/**
	 * Providing the song duration as a timer in H:M:SS format. If hours not present then M:SS format will be
     * returned.
     * @param milliseconds the long value of the song duration
     * @return the string representation of the song duration with which user
     * is presented
     */
	public static String milliSecondsToTimer(long milliseconds) {
		// Worked numbers: 3,725,000 ms gives "1:2:05" and 65,000 ms gives "1:05". Only seconds are
		// padded to two digits.
		String songDurarion;
		// Convert total duration into time
		int hours = (int) (milliseconds / (1000 * 60 * 60));
		int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
		// Adding hours if present
		if (hours > 0) {
			songDurarion = hours + ":";
		} else {
			songDurarion = "";
		}

		if (minutes < 10) {
			songDurarion = songDurarion + minutes + ":";
		} else {
			songDurarion = songDurarion + minutes + ":";
		}

		// Prepending 0 to seconds if less than 10
		if (seconds < 10) {
			songDurarion = songDurarion + "0" + seconds;
		} else {
			songDurarion = songDurarion + seconds;
		}

		return songDurarion;

	}

	/**
     * This method represents the pixel of the percentage position of
     * seek bar. The position is calculated from the current position and the
     * total duration of the song
     * @param currentDuration the current position of the song
     * @param totalDuration the total duration of the song
     * @return the percentage progress completed
     */
	public static int getProgressPercentage(long currentDuration, long totalDuration) {
		Double percentage = (double) 0;

		// Both values are truncated to whole seconds first, so 90,500 of 180,900 ms gives 90/180,
		// which is 50.
		int currentSeconds = (int) (currentDuration / 1000);
		int totalSeconds = (int) (totalDuration / 1000);

		// Calculating the percentage progress
		percentage = (((double) currentSeconds / totalSeconds) * 100);

		// Returning the integer value of the percentage progress
		return percentage.intValue();
	}

	/**
     * This method calculates the current progress position in milliseconds
     * from the percentage where the user has pressed the seek bar
     * @param progress the current progress position of the seekbar
     * @param totalDuration the duration of the song
     * @return the new progress position according the user seek
     */
	public static int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		// The total is truncated to whole seconds, so the result is a multiple of 1000. Progress
		// 50 of 181,500 ms gives 90.5 s, cut to 90,000 ms.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double) progress) / 100) * totalDuration);

		// Returning the new progress position in milliseconds
		return currentDuration * 1000;
	}

}
