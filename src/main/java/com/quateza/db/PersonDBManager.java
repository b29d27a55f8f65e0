/*
 * Keeps one user profile as a row of the SQLite table "person" and maps it to and from PersonBean.
 * The constructor opens a writable database once, and every method works through that shared
 * handle. savePerson calls getPerson to see whether a row exists, then either inserts a new row or
 * hands off to updatePerson. updatePerson and deletePerson address only the row whose id is 1,
 * while getPerson reads whatever row the query returns first.
 */
package com.quateza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quateza.bean.PersonBean;

public class PersonDBManager {

    private PersonDBHelper helper;
    /**
     * Opened in the constructor and reused by every method; no method here closes it.
     */
    private SQLiteDatabase db;

    public PersonDBManager(Context context) {
        helper = new PersonDBHelper(context);
        // getWritableDatabase runs synchronously, so constructing this object opens the database
        // on the caller's thread.
        db = helper.getWritableDatabase();
    }


    /**
     * Insert-or-update: an existing row of any id sends the bean to updatePerson, which writes
     * only to the row with id 1. An empty table gets a fresh insert.
     */
    public void savePerson(PersonBean person) {
        PersonBean oldBean = getPerson();
        if (oldBean != null) {
            updatePerson(person);
        } else {
            // 增加User用户信息
            db.execSQL(
                    "insert into person values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
                , new Object[] { person.getU_id(), person.getU_account(), person.getU_phone()
                    , person.getU_phone_token(), person.getU_remark(), person.getPos_password()
                    , person.getU_avatar(), person.getU_status(), person.getU_type()
                    , person.getU_id_number(), person.getU_hide_idCard(), person.getU_real_name()
                    , person.getU_card_frontal(), person.getU_card_opposite(), person.getU_bank_img()
                    , person.getU_card_bank_img(), person.getU_bank_card(), person.getU_bank_card_phone()
                    , person.getU_bank_name(), person.getU_bank_provice(), person.getU_bank_city()
                    , person.getU_bank_network(), person.getU_auth_status(), person.getU_auto_auth()
                    , person.getU_auto_auth_mess(), person.getU_auth_notes(), person.getU_area_code()
                    , person.getU_deposit_type(), person.getU_deposit_status(), person.getU_deposit_notes()
                    , person.getU_deposit_money(), person.getU_agent_id(), person.getU_from_type()
                    , person.getPro_name(), person.getCity_name(), person.getBranch_name()
                    , person.getIs_bind(), person.getTranseform_user_status(), person.getPersonal_icon_limit()
                    , person.getOnline_request_device(), person.getHas_password(),person.getIs_pay_money()});
        }
    }

    /**
     * Returns the first row of the table as a bean, or null when the table is empty. Columns are
     * looked up by name, so each name passed to getColumnIndex must match a column of the table.
     */
    public PersonBean getPerson() {
        Cursor cursor = db.rawQuery("select * from person", null);
        try {
        PersonBean person = new PersonBean();
        // moveToFirst returns false on an empty result, so the loop body never runs and the method
        // falls through to the final null. On a non-empty result the body returns during its first
        // pass, so at most one row is ever read.
        while (cursor.moveToFirst()) {
            if (cursor.getCount() > 0) {
                person.setU_id(cursor.getString(cursor.getColumnIndex("u_id")));
                person.setU_account(cursor.getString(cursor.getColumnIndex("u_account")));
                person.setU_phone(cursor.getString(cursor.getColumnIndex("u_phone")));
                person.setU_phone_token(cursor.getString(cursor.getColumnIndex("u_phone_token")));
                person.setU_remark(cursor.getString(cursor.getColumnIndex("u_remark")));
                person.setPos_password(cursor.getString(cursor.getColumnIndex("pos_password")));
                person.setU_avatar(cursor.getString(cursor.getColumnIndex("u_avatar")));
                person.setU_status(cursor.getInt(cursor.getColumnIndex("u_status")));
                person.setU_type(cursor.getInt(cursor.getColumnIndex("u_type")));
                person.setU_id_number(cursor.getString(cursor.getColumnIndex("u_id_number")));
                person.setU_hide_idCard(cursor.getString(cursor.getColumnIndex("u_hide_idCard")));
                person.setU_real_name(cursor.getString(cursor.getColumnIndex("u_real_name")));
                person.setU_card_frontal(cursor.getString(cursor.getColumnIndex("u_card_frontal")));
                person.setU_card_opposite(cursor.getString(cursor.getColumnIndex("u_card_opposite")));
                person.setU_bank_img(cursor.getString(cursor.getColumnIndex("u_bank_img")));
                person.setU_card_bank_img(cursor.getString(cursor.getColumnIndex("u_card_bank_img")));
                person.setU_bank_card(cursor.getString(cursor.getColumnIndex("u_bank_card")));
                person.setU_bank_card_phone(cursor.getString(cursor.getColumnIndex("u_bank_card_phone")));
                person.setU_bank_name(cursor.getString(cursor.getColumnIndex("u_bank_name")));
                person.setU_bank_provice(cursor.getString(cursor.getColumnIndex("u_bank_provice")));
                person.setU_bank_city(cursor.getString(cursor.getColumnIndex("u_bank_city")));
                person.setU_bank_network(cursor.getString(cursor.getColumnIndex("u_bank_network")));
                person.setU_auth_status(cursor.getInt(cursor.getColumnIndex("u_auth_status")));
                person.setU_auto_auth(cursor.getInt(cursor.getColumnIndex("u_auto_auth")));
                person.setU_auto_auth_mess(cursor.getString(cursor.getColumnIndex("u_auto_auth_mess")));
                person.setU_auth_notes(cursor.getString(cursor.getColumnIndex("u_auth_notes")));
                person.setU_area_code(cursor.getString(cursor.getColumnIndex("u_area_code")));
                person.setU_deposit_type(cursor.getString(cursor.getColumnIndex("u_deposit_type")));
                person.setU_deposit_status(cursor.getString(cursor.getColumnIndex("u_deposit_status")));
                person.setU_deposit_notes(cursor.getString(cursor.getColumnIndex("u_deposit_notes")));
                person.setU_deposit_money(cursor.getString(cursor.getColumnIndex("u_deposit_money")));
                person.setU_agent_id(cursor.getString(cursor.getColumnIndex("u_agent_id")));
                person.setU_from_type(cursor.getString(cursor.getColumnIndex("u_from_type")));
                person.setIs_bind(cursor.getInt(cursor.getColumnIndex("is_bind")));
                person.setIs_pay_money(cursor.getInt(cursor.getColumnIndex("is_pay_money")));
                person.setPro_name(cursor.getString(cursor.getColumnIndex("pro_name")));
                person.setCity_name(cursor.getString(cursor.getColumnIndex("city_name")));
                person.setBranch_name(cursor.getString(cursor.getColumnIndex("branch_name")));
                person.setTranseform_user_status(cursor.getInt(cursor.getColumnIndex("transeform_user_status")));
                person.setPersonal_icon_limit(cursor.getInt(cursor.getColumnIndex("personal_icon_limit")));
                person.setOnline_request_device(cursor.getInt(cursor.getColumnIndex("online_request_device")));
                person.setHas_password(cursor.getString(cursor.getColumnIndex("has_password")));
                return person;
            } else {
                return null;
            }
        }
        // Reached only when the table is empty.
        return null;
        } finally {
            // Runs on every return path, so the cursor is closed whether a bean or null is
            // returned.
            cursor.close();
        }
    }

    /**
     * Overwrites every listed column of the row with id 1 by column name, so the order of the puts
     * does not matter. When no row has id 1, nothing changes, and the returned row count of zero
     * is ignored.
     */
    public void updatePerson(PersonBean person) {
        ContentValues cv = new ContentValues();
        cv.put("u_id", person.getU_id());
        cv.put("u_account", person.getU_account());
        cv.put("u_phone", person.getU_phone());
        cv.put("u_phone_token", person.getU_phone_token());
        cv.put("u_remark", person.getU_remark());
        cv.put("pos_password", person.getPos_password());
        cv.put("u_avatar", person.getU_avatar());
        cv.put("u_status", person.getU_status());
        cv.put("u_type", person.getU_type());
        cv.put("u_id_number", person.getU_id_number());
        cv.put("u_hide_idCard", person.getU_hide_idCard());
        cv.put("u_real_name", person.getU_real_name());
        cv.put("u_card_frontal", person.getU_card_frontal());
        cv.put("u_card_opposite", person.getU_card_opposite());
        cv.put("u_bank_img", person.getU_bank_img());
        cv.put("u_card_bank_img", person.getU_card_bank_img());
        cv.put("u_bank_card", person.getU_bank_card());
        cv.put("u_bank_card_phone", person.getU_bank_card_phone());
        cv.put("u_bank_name", person.getU_bank_name());
        cv.put("u_bank_provice", person.getU_bank_provice());
        cv.put("u_bank_city", person.getU_bank_city());
        cv.put("u_bank_network", person.getU_bank_network());
        cv.put("u_auth_status", person.getU_auth_status());
        cv.put("u_auto_auth", person.getU_auto_auth());
        cv.put("u_auto_auth_mess", person.getU_auto_auth_mess());
        cv.put("u_auth_notes", person.getU_auth_notes());
        cv.put("u_area_code", person.getU_area_code());
        cv.put("u_deposit_type", person.getU_deposit_type());
        cv.put("u_deposit_status", person.getU_deposit_status());
        cv.put("u_deposit_notes", person.getU_deposit_notes());
        cv.put("u_deposit_money", person.getU_deposit_money());
        cv.put("u_agent_id", person.getU_agent_id());
        cv.put("u_from_type", person.getU_from_type());
        cv.put("is_bind", person.getIs_bind());
        cv.put("is_pay_money", person.getIs_pay_money());
        cv.put("pro_name", person.getPro_name());
        cv.put("city_name", person.getCity_name());
        cv.put("branch_name", person.getBranch_name());
        cv.put("transeform_user_status", person.getTranseform_user_status());
        cv.put("personal_icon_limit", person.getPersonal_icon_limit());
        cv.put("online_request_device", person.getOnline_request_device());
        cv.put("has_password", person.getHas_password());
        // The where clause is fixed text with no placeholders, which is why null is passed for
        // whereArgs.
        db.update("person", cv, "id=1", null);

    }

    /**
     * Removes the row with id 1 through a bound argument. If that was the only row, getPerson
     * returns null afterwards and the next savePerson inserts again.
     */
    public void deletePerson() {
        // 删除操作
        String[] args = {"1"};
        db.delete("person", "id=?", args);
    }
}
