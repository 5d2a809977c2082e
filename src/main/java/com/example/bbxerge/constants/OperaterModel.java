/*
 * Integer codes for two operating modes: parent (0) and baby (1).
 */
package com.example.bbxerge.constants;

public class OperaterModel {
	public static int ParentModel = 0;
	public static int BabyModel = 1;
}
