package logic;

/**
 * One recorded sample: a controller timestamp and the six joint angles. It has no setters, so
 * values are fixed at construction.
 */
public class URControllerDataStream {
	private double time = 0.0;			//Time in seconds
	private double joint0 = 0.0;		//Joint0 base angle in radian
	private double joint1 = 0.0;		//Joint1 shoulder angle in radian
	private double joint2 = 0.0;		//Joint2 elbow angle in radian
	private double joint3 = 0.0;		//Joint3 wrist1 angle in radian
	private double joint4 = 0.0;		//Joint4 wrist2 angle in radian
	private double joint5 = 0.0;		//Joint5 wrist3 angle in radian
	
	/**
	 * Stores the joint angles for the robot as recorded from the UR Controller 
	 * @param time		time in seconds
	 * @param joint0	joint0 angle in radian
	 * @param joint1	joint1 angle in radian
	 * @param joint2	joint2 angle in radian
	 * @param joint3	joint3 angle in radian
	 * @param joint4	joint4 angle in radian
	 * @param joint5	joint5 angle in radian
	 */
	public URControllerDataStream(double time, double joint0, double joint1, double joint2, double joint3, double joint4, double joint5) {
		// Arguments are stored as given, with no range check on angles or time.
		this.time = time;
		this.joint0 = joint0;
		this.joint1 = joint1;
		this.joint2 = joint2;
		this.joint3 = joint3;
		this.joint4 = joint4;
		this.joint5 = joint5;
	}
	
	/**
	 * Display the UR controller data stream
	 */
	@Override
	public String toString() {
		return "Time (s) = " + time +"\n" +
				"Joint0 (rad) = " + joint0 +"\n" +
				"Joint1 (rad) = " + joint1 +"\n" +
				"Joint2 (rad) = " + joint2 +"\n" +
				"Joint3 (rad) = " + joint3 +"\n" +
				"Joint4 (rad) = " + joint4 +"\n" +
				"Joint5 (rad) = " + joint5 +"\n";
	}
	
	/**
	 * @return	joint0 angle in radian
	 */
	public double getJoint0() {
		return joint0;
	}

	/**
	 * @return	joint1 angle in radian
	 */
	public double getJoint1() {
		return joint1;
	}

	/**
	 * @return	joint2 angle in radian
	 */
	public double getJoint2() {
		return joint2;
	}

	/**
	 * @return	joint3 angle in radian
	 */
	public double getJoint3() {
		return joint3;
	}

	/**
	 * @return	joint4 angle in radian
	 */
	public double getJoint4() {
		return joint4;
	}

	/**
	 * @return	joint5 angle in radian
	 */
	public double getJoint5() {
		return joint5;
	}

	/**
	 * @return	time in second
	 */
	public double getTime() {
		return time;
	}
}
