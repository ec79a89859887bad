/*
 * Opens a date picker preset from the target's current text, falling back to initDate and then to
 * today, and writes the chosen date back to the target.
 */
package com.cyvaza.readingshare.tools.datapick;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择框，选中的日期以“yyyy年MM月dd日”（补零）写入目标TextView
 */
public class DatePickDialogUtil {

	private Activity activity;
	private String initDate;

	/**
	 * @param initDate 目标没有日期时打开的日期，格式yyyy年MM月dd日
	 */
	public DatePickDialogUtil(Activity activity, String initDate) {
		this.activity = activity;
		this.initDate = initDate;
	}

	public void dateTimePicKDialog(final TextView inputDate, String currentDate) {
		Calendar calendar = Calendar.getInstance();
		// Must match the pattern written in onDateSet, so a date set by this dialog parses again
		// the next time it opens.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		// Catching Exception also covers a null currentDate.
		try {
			calendar.setTime(format.parse(currentDate));
		} catch (Exception e) {
			try {
				calendar.setTime(format.parse(initDate));
			} catch (ParseException e1) {
				// 使用今天
			}
		}
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months start at 0, hence the +1; January arrives as 0 and is written
				// "01".
				inputDate.setText(String.format(Locale.CHINA, "%04d年%02d月%02d日", year,
						monthOfYear + 1, dayOfMonth));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
