/*
 * Lets the user tick up to twenty skin-condition checkboxes and returns the choice to the caller
 * as a comma-separated string of condition numbers. initViews binds each box by pairing checkBoxes
 * with checkBosIds index for index. It then pre-ticks boxes from the comma-separated "conditions"
 * extra. On save, sureChecked turns the ticked boxes back into the same number format, and onClick
 * returns that string through setResult before finishing. Number n maps to box index n - 18, so
 * 18..37 cover boxes 0..19.
 */
package com.example.mrluo.spa.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.utils.Util;

public class SkinActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private ImageView back;
    private TextView text_saveInfo;
    // checkbox
    private CheckBox[] checkBoxes = new CheckBox[20];
    private int[] checkBosIds = new int[]{
            R.id.check_box_1,
            R.id.check_box_2,
            R.id.check_box_3,
            R.id.check_box_4,
            R.id.check_box_5,
            R.id.check_box_6,
            R.id.check_box_7,
            R.id.check_box_8,
            R.id.check_box_9,
            R.id.check_box_10,
            R.id.check_box_11,
            R.id.check_box_12,
            R.id.check_box_13,
            R.id.check_box_14,
            R.id.check_box_15,
            R.id.check_box_16,
            R.id.check_box_17,
            R.id.check_box_18,
            R.id.check_box_19,
            R.id.check_box_20,
    };
    private Bundle bundle;
    /**
     * Stays empty unless the launching intent carries a non-empty "conditions" extra.
     */
    private String conditions = "";
    /**
     * Stays null when conditions is empty, so no box is pre-ticked; a lone value such as "18"
     * gives one entry.
     */
    private String[] conditionsArr;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_skin);
    }

    @Override
    protected void initViews() {
        title = (TextView) findViewById(R.id.title_all);
        back = (ImageView) findViewById(R.id.back);
        // 保存
        text_saveInfo = (TextView) findViewById(R.id.text_saveInfo);
//        checkbox
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i] = (CheckBox) findViewById(checkBosIds[i]);
        }
        // getExtras() is used without a null check, so this activity expects to be started with at
        // least one extra.
        bundle = getIntent().getExtras();
        if (bundle.getString("conditions") != null && !bundle.getString("conditions").equals("")) {
            conditions = bundle.getString("conditions");
        }
        if (!conditions.equals("")) {
            conditionsArr = conditions.split(",");
        }
        if (conditionsArr != null) {
            // 条件编号 18..37 对应第 1..20 个 checkbox
            for (int i = 0; i < checkBoxes.length; i++) {
                for (int j = 0; j < conditionsArr.length; j++) {
                    // Empty entries are skipped before parsing. They come from strings like
                    // ",19,20", which sureChecked produces when box 0 is unticked and whose split
                    // starts with "". For "18,20", 18-17=1 matches i=0 and 20-17=3 matches i=2, so
                    // boxes 0 and 2 are ticked. A non-numeric entry makes parseInt throw.
                    if (!conditionsArr[j].equals("") && Integer.parseInt(conditionsArr[j]) - 17 == i + 1) {
                        checkBoxes[i].setChecked(true);
                    }

                }

            }
        }

    }

    @Override
    protected void initDatas() {
        title.setText("皮肤状况");
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        text_saveInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_saveInfo:

                Intent intent = new Intent();
                // The string built by sureChecked goes back under the key "sureCheckBox" with
                // result code 4, and the activity then closes.
                intent.putExtra("sureCheckBox", sureChecked());
                setResult(4, intent);
                finish();
                break;
            case R.id.back:
                Util.back();
                break;
        }
    }

    /**
     * Builds the selection by appending one number per ticked box in box order, where box i
     * contributes i + 18. Only box 0 is written without a leading comma, so the result starts with
     * a comma whenever box 0 is unticked. Ticking boxes 1 and 2 gives ",19,20", ticking 0 and 2
     * gives "18,20", and ticking none gives "". initViews copes with the leading comma because it
     * skips empty entries.
     */
    public String sureChecked() {
        String sureCheckBox = "";
        if (checkBoxes[0].isChecked()) {
            sureCheckBox = "18";
        }

        if (checkBoxes[1].isChecked()) {
            sureCheckBox = sureCheckBox + ",19";

        }

        if (checkBoxes[2].isChecked()) {
            sureCheckBox = sureCheckBox + ",20";
        }

        if (checkBoxes[3].isChecked()) {
            sureCheckBox = sureCheckBox + ",21";
        }

        if (checkBoxes[4].isChecked()) {
            sureCheckBox = sureCheckBox + ",22";
        }

        if (checkBoxes[5].isChecked()) {
            sureCheckBox = sureCheckBox + ",23";
        }

        if (checkBoxes[6].isChecked()) {
            sureCheckBox = sureCheckBox + ",24";
        }

        if (checkBoxes[7].isChecked()) {
            sureCheckBox = sureCheckBox + ",25";
        }
        if (checkBoxes[8].isChecked()) {
            sureCheckBox = sureCheckBox + ",26";
        }
        if (checkBoxes[9].isChecked()) {
            sureCheckBox = sureCheckBox + ",27";
        }
        if (checkBoxes[10].isChecked()) {
            sureCheckBox = sureCheckBox + ",28";
        }
        if (checkBoxes[11].isChecked()) {
            sureCheckBox = sureCheckBox + ",29";
        }

        if (checkBoxes[12].isChecked()) {
            sureCheckBox = sureCheckBox + ",30";
        }

        if (checkBoxes[13].isChecked()) {
            sureCheckBox = sureCheckBox + ",31";
        }

        if (checkBoxes[14].isChecked()) {
            sureCheckBox = sureCheckBox + ",32";
        }

        if (checkBoxes[15].isChecked()) {
            sureCheckBox = sureCheckBox + ",33";
        }

        if (checkBoxes[16].isChecked()) {
            sureCheckBox = sureCheckBox + ",34";
        }

        if (checkBoxes[17].isChecked()) {
            sureCheckBox = sureCheckBox + ",35";
        }

        if (checkBoxes[18].isChecked()) {
            sureCheckBox = sureCheckBox + ",36";
        }
        if (checkBoxes[19].isChecked()) {
            sureCheckBox = sureCheckBox + ",37";
        }
        return sureCheckBox;

    }


}
