/*
 * Keeps a local SQLite log of rows that each hold a text timestamp plus developer payload,
 * purchase data and data signature strings. Callers add rows with vInsert, read them all back
 * newest first through vGet, and remove them one id at a time or all at once. The table is created
 * on first open; on a version change it is dropped and recreated, so stored rows are lost.
 */
package vn.fentalix.game.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.text.TextHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PaymentFailedDB extends SQLiteOpenHelper {
	private static final String TAG = PaymentFailedDB.class.getSimpleName();

	private static final String TABLE_NAME = "PAYMENTFAILED";

	private static final String PAYMENTFAILED_ID = "PAYMENTFAILED_ID";
	private static final String PAYMENTFAILED_TIME = "PAYMENTFAILED_TIME";
	private static final String PAYMENTFAILED_DEVELOPERPAYLOAD = "PAYMENTFAILED_DEVELOPERPAYLOAD";
	private static final String PAYMENTFAILED_PURCHASEDATA = "PAYMENTFAILED_PURCHASEDATA";
	private static final String PAYMENTFAILED_DATASIGNATURE = "PAYMENTFAILED_DATASIGNATURE";

	/**
	 * Column order fixes the autoincrement id at index 0, which the delete loops read with
	 * getString(0).
	 */
	private static final String TABLE_ACCOUNT_CREATE = String
			.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s VARCHAR(20), %s VARCHAR(10000),"
					+ " %s VARCHAR(10000), %s VARCHAR(10000));", TABLE_NAME, PAYMENTFAILED_ID, PAYMENTFAILED_TIME, PAYMENTFAILED_DEVELOPERPAYLOAD, PAYMENTFAILED_PURCHASEDATA,
							PAYMENTFAILED_DATASIGNATURE);

	public PaymentFailedDB(Context context) {
		// Schema version 1; raising it runs onUpgrade, which discards every stored row.
		super(context, "PaymentFailed.db", null, 1);

	}

	/**
	 * Erzeugen bzw. Upgrade der DB
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_ACCOUNT_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrade der DB von V: " + oldVersion + " zu V:"
				+ newVersion + "; Alle Daten werden gelscht!");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public void vDelete(String sID) {
		// With a plain numeric id such as "7", LIKE matches only the row whose id is 7.
		String select_query = "SELECT * FROM " + TABLE_NAME + " WHERE " + PAYMENTFAILED_ID + " LIKE ?";
		SQLiteDatabase dbcon = this.getWritableDatabase();
		// the id is bound as an argument; a null id leaves the parameter unbound (NULL)
		Cursor cursor = dbcon.rawQuery(select_query, sID == null ? null : new String[] { sID });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			int i = 0;
			// Each matched row is deleted by its own id, and the counter caps the loop at the row
			// count taken before any deletion.
			while (!cursor.isAfterLast() && i < cursor.getCount()) {
				i++;
				dbcon.delete(
						PaymentFailedDB.TABLE_NAME,
						TextHelper.newStringBuilder(PAYMENTFAILED_ID + "=").append(cursor.getString(0)).toString(),
						null);
				cursor.moveToNext();
			}

			Log.i(TAG, "deleted: " + sID);
		} else {
			Log.i(TAG, "delete fail: " + sID);
		}
	}

	public void vDeleteAll() {
		SQLiteDatabase dbcon = this.getWritableDatabase();
		// Same approach as vDelete, applied to every row in the table.
		Cursor cursor = dbcon.rawQuery("SELECT * FROM " + TABLE_NAME, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			int i = 0;
			while (!cursor.isAfterLast() && i < cursor.getCount()) {
				i++;
				dbcon.delete(
						PaymentFailedDB.TABLE_NAME,
						TextHelper.newStringBuilder(PAYMENTFAILED_ID + "=").append(cursor.getString(0)).toString(),
						null);
				cursor.moveToNext();
			}

			Log.i(TAG, "deleted all");
		} else {
			Log.i(TAG, "delete all fail");
		}
	}

	public Cursor vGet() {
		// Ids grow with each insert, so DESC puts the newest row first; the returned Cursor is
		// left open for the caller to read and close.
		String StrQueryGetMSISDN = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + PAYMENTFAILED_ID + " DESC LIMIT 1000000";
		Cursor c = null;
		SQLiteDatabase dbcon = this.getWritableDatabase();

		c = dbcon.rawQuery(StrQueryGetMSISDN, null);
		return c;
	}

	public void vInsert(String strDeveloperPayload,
			String strPurchaseData,
			String strDataSignature) {
		// Stays -1 if opening the database throws, and insert also returns -1 on failure, so the
		// final log shows -1 for a row that was not written.
		long rowId = -1;
		// Wir versuchen einen neuen Satz einzuf√ºgen
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			// Werte Erzeugung
			ContentValues values = new ContentValues();
			// Day/month/year hour:minute text in the default locale, short enough for the
			// VARCHAR(20) column.
			values.put(PAYMENTFAILED_TIME, new SimpleDateFormat("dd/MM/yyyy hh:mm").format(new Date()));
			values.put(PAYMENTFAILED_DEVELOPERPAYLOAD, strDeveloperPayload);
			values.put(PAYMENTFAILED_PURCHASEDATA, strPurchaseData);
			values.put(PAYMENTFAILED_DATASIGNATURE, strDataSignature);
			
			// Eintrag
			rowId = db.insert(TABLE_NAME, null, values);
		} catch (SQLiteException e) {
			// A SQLiteException is only logged here and never reaches the caller.
			Log.e(TAG, "insert()", e);
		} finally {
			Log.i(TAG, "insert(): rowId=" + rowId + " | developerPayload = "
					+ strDeveloperPayload);
		}
	}
}
