/*
 * Carries a grade change; the one-argument constructor leaves oldGrade at 0, so 0 can mean no old
 * grade was given.
 */
package cn.callera.player.event;

public class PlayerGradeEvent extends PlayerEvent {
	private int newGrade;
	private int oldGrade;

	public PlayerGradeEvent(int newGrade, int oldGrade) {
		this.newGrade = newGrade;
		this.oldGrade = oldGrade;
	}

	public PlayerGradeEvent(int newGrade) {
		this.newGrade = newGrade;
	}

	public int getNewGrade() {
		return newGrade;
	}

	public int getOldGrade() {
		return oldGrade;
	}
}
