/*
 * Shows a questionnaire for one activity and, when editable, collects and submits the answers.
 * onCreate reads the activity id and mode flags from the intent, then loads questions from one of
 * two server lists. The listener fills mQuestionList, and initQuestion inflates one view per
 * question into mContent, where clicks and text changes write into each Question's answer.
 * submitQuestion reads the checked widgets back from those views by position, builds one body
 * string and posts it, then either finishes or offers the draw. While editable, the back key and
 * the title back button go through isFillFull, which asks before discarding a partly filled form.
 */
package com.solbeno.xincap.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.xincap.App;
import com.solbeno.xincap.R;
import com.solbeno.xincap.utils.ToastUtils;
import com.solbeno.xincap.utils.ViewUtil;
import com.solbeno.xincap.volley.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问卷调查
 */
public class QuestionResearchActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Holds one inflated view per question in list order, followed by the submit button when
	 * editable; submitQuestion relies on that order.
	 */
	private LinearLayout mContent;
	private ArrayList<Question> mQuestionList = new ArrayList<QuestionResearchActivity.Question>();
	private String mActivityId;
	/**
	 * Ids of the ten option widgets in each question layout; option k of a question is bound to
	 * mId[k], so labels map onto these by position.
	 */
	private int[] mId = new int[] { R.id.rb_0, R.id.rb_1, R.id.rb_2, R.id.rb_3,
			R.id.rb_4, R.id.rb_5, R.id.rb_6, R.id.rb_7, R.id.rb_8, R.id.rb_9 };
	/**
	 * True for a fresh form; false shows earlier answers read-only, with widgets disabled and no
	 * submit button.
	 */
	private boolean mEditable = true;
	/**
	 * Set from the award extra; after a successful submit it chooses between the draw dialog and a
	 * plain thank-you.
	 */
	private boolean mIsSetAward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_research);
		mContent = (LinearLayout) findViewById(R.id.question_content);
		mActivityId = getIntent().getStringExtra("activityid");
		Log.e("qr_debug", "mActivityId=" + mActivityId);
		mEditable = getIntent().getBooleanExtra("editable", true);
		mIsSetAward = getIntent().getBooleanExtra("award", false);
		((TextView) findViewById(R.id.textview_title)).setText("问卷调查");
		findViewById(R.id.back_tv).setOnClickListener(this);

		// Editable mode fetches the bare question list; read-only mode fetches the questions
		// together with the stored answers, which arrive in options.
		if (mEditable) {
			VolleyHelper.getQuestionList(mContext, App.mUser.userId,
					mActivityId, new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject jsonObject) {
							if (isSuccess(jsonObject)) {
								JSONArray content = jsonObject
										.optJSONArray("content");
								int lenght = content.length();
								for (int i = 0; i < lenght; i++) {
									JSONObject tmp = content.optJSONObject(i);
									Question ques = new Question();
									ques.type = tmp.optString("type", "");
									ques.question = tmp
											.optString("question", "");
									// items holds the option labels as one comma separated string,
									// split later in initQuestion and submitQuestion.
									ques.label = tmp.optString("items", "");
									ques.questionId = tmp.optString("id", "");
									mQuestionList.add(ques);
								}
								initQuestion();
							}

						}
					}, errorListener);
		} else {
			VolleyHelper.getAnswerActivityQuestionList(mContext,
					App.mUser.userId, mActivityId,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject jsonObject) {
							if (isSuccess(jsonObject)) {
								JSONArray content = jsonObject
										.optJSONArray("content");
								int lenght = content.length();
								for (int i = 0; i < lenght; i++) {
									JSONObject tmp = content.optJSONObject(i);
									Question ques = new Question();
									ques.type = tmp.optString("type", "");
									ques.question = tmp
											.optString("question", "");
									ques.label = tmp.optString("items", "");
									ques.questionId = tmp.optString("id", "");
									// Only this branch fills options, so in editable mode options
									// stays null and no widget is pre-selected or pre-filled.
									ques.options = tmp.optString("options", "");
									mQuestionList.add(ques);
								}
								initQuestion();
							}

						}
					}, errorListener);
		}
	}

	/**
	 * Builds the form once the list has arrived; type 0 is single choice, 1 multiple choice and 2
	 * free text, and a question of any other type adds no view.
	 */
	private void initQuestion() {
		int questionSize = mQuestionList.size();
		for (int i = 0; i < questionSize; i++) {
			final Question question = mQuestionList.get(i);// 获取第n个问题
			if ("0".equals(question.type)) {
				// 0单选
				final View child = LayoutInflater.from(this).inflate(
						R.layout.single_choice_question, null);
				RadioGroup radioGroup = (RadioGroup) child
						.findViewById(R.id.radioGroup);
				TextView tv = (TextView) child.findViewById(R.id.question_1);
				// Titles are numbered from 1, e.g. the third question gets "3." before its text.
				tv.setText((i + 1) + "." + question.question);
				final String[] labels = question.label.split(",");
				for (int k = 0; k < labels.length; k++) {
					RadioButton mRAButton = (RadioButton) child
							.findViewById(mId[k]);
					final int index = k;
					if (mRAButton != null) {
						mRAButton.setEnabled(mEditable);
						mRAButton.setText(labels[k]);
						mRAButton.setVisibility(View.VISIBLE);
						// A radio click stores the question text plus the label, e.g. "Age:20-30";
						// this answer feeds only the isFillFull check, since submitQuestion reads
						// the checked state itself.
						mRAButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 单选，需要返回的因该是选择的内容
								question.answer = question.question + ":"
										+ labels[index];
							}
						});
					}
					// In read-only mode the stored answer in options equals one label, and that
					// button is shown checked.
					if (labels[k].equals(question.options)) {
						mRAButton.setChecked(true);
					}
				}
				mContent.addView(child);
			} else if ("1".equals(question.type)) {
				// 1多选
				final View child = LayoutInflater.from(this).inflate(
						R.layout.multi_choice_question, null);
				TextView tv = (TextView) child.findViewById(R.id.question_1);
				tv.setText((i + 1) + "." + question.question);
				final String[] labels = question.label.split(",");
				String[] optionArray = null;
				if (question.options != null) {
					optionArray = question.options.split(",");
				}
				for (int k = 0; k < labels.length; k++) {
					CheckBox mRAButton = (CheckBox) child.findViewById(mId[k]);
					mRAButton.setEnabled(mEditable);
					if (mRAButton != null) {
						mRAButton.setText(labels[k]);
						mRAButton.setVisibility(View.VISIBLE);
						// Each click rebuilds answer from every checked box in this question, so
						// unchecking all leaves it empty and isFillFull then treats the question
						// as unanswered.
						mRAButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 多选，记下勾选的内容，全部取消时为空
								question.answer = "";
								for (int j = 0; j < labels.length; j++) {
									if (((CheckBox) child.findViewById(mId[j])).isChecked()) {
										question.answer += labels[j];
									}
								}
							}
						});
						// options is a comma separated list of chosen labels; each label found in
						// it is pre-checked.
						if (optionArray != null) {
							for (String str : optionArray) {
								if (labels[k].equals(str)) {
									mRAButton.setChecked(true);
									break;
								}
							}
						}
					}
				}
				mContent.addView(child);
			} else if ("2".equals(question.type)) {
				// 2 问答
				final View child = LayoutInflater.from(this).inflate(
						R.layout.suggest_layout, null);
				final EditText content = (EditText) child
						.findViewById(R.id.edit_content);
				content.setEnabled(mEditable);
				if (question.options != null) {
					content.setText(question.options);
				}
				// Every edit copies the full text into answer; submitQuestion sends this value,
				// not the EditText contents.
				content.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						question.answer = s.toString();
					}
				});
				String questionTitle = question.question;
				TextView tv = (TextView) child.findViewById(R.id.question_2);
				tv.setText((i + 1) + "." + questionTitle);
				mContent.addView(child);
			}
		}
		// The submit button is appended after all question views, so its index in mContent comes
		// after the last question.
		if (mEditable) {
			Button subBtn = new Button(this);
			subBtn.setText("提交问卷");
			subBtn.setTextColor(getResources().getColor(R.color.white));
			subBtn.setBackgroundResource(R.drawable.border_xincap_fill);
			subBtn.setPadding(0, (int) ViewUtil.dip2px(mContext, 10), 0,
					(int) ViewUtil.dip2px(mContext, 10));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = (int) ViewUtil.dip2px(mContext, 15);
			lp.leftMargin = (int) ViewUtil.dip2px(mContext, 10);
			lp.rightMargin = (int) ViewUtil.dip2px(mContext, 10);
			lp.bottomMargin = (int) ViewUtil.dip2px(mContext, 10);
			subBtn.setLayoutParams(lp);
			subBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					submitQuestion();

				}
			});
			mContent.addView(subBtn);
		}
	}

	/**
	 * 向服务器提交问卷调查：问题之间以 ; 分隔，多选的选项之间以 , 分隔
	 */
	private void submitQuestion() {
		// Body format is id:answer pairs joined by ;, with multiple choice labels joined by ,.
		// E.g. ids 5 (single, A), 6 (multi, B and C) and 7 (text ok) give 5:A;6:B,C;7:ok.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < mQuestionList.size(); i++) {
			Question question = mQuestionList.get(i);
			body.append((i > 0 ? ";" : "") + question.questionId + ":");
			// Child i is taken as the view of question i, which matches only while every earlier
			// question added a view.
			View view = mContent.getChildAt(i);
			if ("0".equals(question.type)) {
				// 单选
				String answer = null;
				String[] labels = question.label.split(",");
				for (int k = 0; k < labels.length; k++) {
					RadioButton mRAButton = (RadioButton) view
							.findViewById(mId[k]);
					if (mRAButton.isChecked()) {
						answer = labels[k];
						body.append(answer);
					}
				}
				// Any unanswered question aborts the whole submit and shows the incomplete-form
				// dialog; nothing is sent.
				if (answer == null) {
					showCheckDialog();
					return;
				}
			} else if ("1".equals(question.type)) {
				// 多选
				String[] labels = question.label.split(",");
				String answer = "";
				for (int k = 0; k < labels.length; k++) {
					CheckBox mRAButton = (CheckBox) view.findViewById(mId[k]);
					if (mRAButton.isChecked()) {
						// A comma goes before every chosen label except the first; answer only
						// tracks whether something has been appended yet.
						body.append(TextUtils.isEmpty(answer) ? labels[k] : "," + labels[k]);
						answer += labels[k];
					}
				}
				if (TextUtils.isEmpty(answer)) {
					showCheckDialog();
					return;
				}
			} else if ("2".equals(question.type)) {
				// 问答
				if (TextUtils.isEmpty(question.answer)) {
					showCheckDialog();
					return;
				}
				body.append(question.answer);
			}
		}
		Log.e("qr_debug", "body=" + body);
		VolleyHelper.submit(mContext, mActivityId, App.mUser.userId,
				body.toString(), new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						if (isSuccess(response)) {
							if (mIsSetAward) {// 判断该问卷调查是否设置了奖励，弹出去抽奖
								// The result is set before showing the dialog because both ways
								// out of the dialog finish this screen.
								setResult(Activity.RESULT_OK, new Intent().putExtra("submitSuccess", true));
								showTipsDialog();
							} else {
								ToastUtils.showShort(
										QuestionResearchActivity.this, "感谢您的问卷提交！");
								Intent intent = new Intent();
								intent.putExtra("submitSuccess", true);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						}
					}
				}, errorListener);
	}

	/**
	 * 有必选未选择
	 */
	private void showCheckDialog() {
		android.app.AlertDialog.Builder build = new android.app.AlertDialog.Builder(
				this);
		build.setMessage("问卷调查还没有填写完全")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.dismiss();
					}
				});
		build.show();
	}

	/**
	 * 根据是否设置了奖励，弹出去抽奖
	 */
	private void showTipsDialog() {
		// The dialog leads to the draw screen or, when dismissed any other way, just closes this
		// screen; setCanceledOnTouchOutside(false) keeps an outside tap from closing it.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.question_research_tips_dialog);

		TextView textViewBonus = (TextView) window
				.findViewById(R.id.textViewBonus);
		textViewBonus.setText(Html.fromHtml("<u>" + "去抽奖" + "</u>"));
		textViewBonus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 去抽奖
				dlg.cancel();
				// cancel above also dismisses the dialog, so the dismiss listener's finish runs as
				// well as the one below.
				Intent intent = new Intent(mContext, ShakeBonusActivity.class);
				intent.putExtra("activityid", mActivityId);
				startActivity(intent);
				finish();
			}
		});

		dlg.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// 关闭提示的时候，退出界面
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_tv:// 退出问卷调查
			if (mEditable) {
				// 可编辑的，判断填写是否完全
				if (isFillFull()) {
					finish();
				}
			} else
				finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击返回键的时候也做拦截
	 */
	@Override
	public void onBackPressed() {
		if (mEditable) {
			if (isFillFull()) {
				super.onBackPressed();
			}
		} else
			super.onBackPressed();
	}

	/**
	 * 判断有没有都填写完全
	 */
	private boolean isFillFull() {
		// Returns true only when every question has a non-empty answer; on the first empty one it
		// shows a dialog whose confirm button finishes the screen, and returns false so the caller
		// does not finish it itself.
		for (int i = 0; i < mQuestionList.size(); i++) {
			Question question = mQuestionList.get(i);
			if (TextUtils.isEmpty(question.answer)) {
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				build.setMessage("是否放弃提交本次活动的问卷调查")
						.setPositiveButton("确定放弃",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.dismiss();
										finish();
									}
								})
						.setNegativeButton("继续编辑",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.dismiss();
									}
								});
				build.show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Per-question state: question is the title, label the comma separated option labels, type the
	 * kind code, questionId the key used in the submit body, answer what the user entered, and
	 * options the stored answer in read-only mode.
	 */
	class Question {
		String question;
		String label;
		String type;
		String questionId;
		String answer;
		String options;

	}
}
