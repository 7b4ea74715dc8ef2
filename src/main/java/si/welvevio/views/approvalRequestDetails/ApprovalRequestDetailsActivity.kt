/*
 * Shows one approval request on a Compose screen and lets the requester delete it, or lets an
 * admin approve, reject or toggle it. The composables read the request from the view model's
 * approvalRequest flow. The LiveData observers registered in initData open dialogs or close the
 * screen. Only one dialog is held at a time, because assigning a new one dismisses the old one.
 * After an update, the changed request goes back to the caller through setResult before the
 * activity finishes.
 */
package si.welvevio.views.approvalRequestDetails

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import si.welvevio.R
import si.welvevio.helpers.BuildFlavor
import si.welvevio.helpers.Dialogs
import si.welvevio.models.api.ApprovalRequest
import si.welvevio.models.api.ApprovalStatus
import si.welvevio.views.common.AlertDialog
import si.welvevio.views.common.AvatarView
import si.welvevio.views.common.compose.Buttons
import si.welvevio.views.common.compose.WelvevioDivider

class ApprovalRequestDetailsActivity : AppCompatActivity() {
	companion object {
		/**
		 * ARG_APPROVAL is the key for both the launch extra and the result extra that is set when
		 * the approval is updated.
		 */
		const val ARG_APPROVAL = "argApprovalRequest"
		const val ARG_IS_ADMIN_MODE = "argIsAdminMode"

		/**
		 * ApprovalRequest implements Serializable, so putExtra stores it through that overload.
		 */
		fun createIntent(context: Context, approvalRequest: ApprovalRequest, isAdminMode: Boolean): Intent {
			// The caller gets RESULT_OK with the updated request only after an update; a deletion
			// finishes without setting a result.
			return Intent(context, ApprovalRequestDetailsActivity::class.java)
				.putExtra(ARG_APPROVAL, approvalRequest)
				.putExtra(ARG_IS_ADMIN_MODE, isAdminMode)
		}
	}

	/**
	 * The custom setter dismisses the previous dialog before storing the new one. For example,
	 * confirmation is replaced by loading, and loading is replaced by an error, without any
	 * explicit dismiss calls.
	 */
	private var dialog: AlertDialog? = null
		set(value) {
			field?.dismiss()
			field = value
		}

	internal val viewModel: ApprovalRequestDetailsViewModel by viewModels()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The content is ScreenPreview, which only calls MainView, so the preview function and the
		// running screen render the same tree.
		setContent {
			MaterialTheme(
				colors = MaterialTheme.colors.copy(background = colorResource(R.color.view_home_background)),
			) {
				ScreenPreview()
			}
		}

		// The safe call skips this when the theme supplies no platform action bar.
		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		// The observers are registered after the content is set. They are bound to this activity's
		// lifecycle, so they stop with it.
		initData()
	}

	override fun onDestroy() {
		super.onDestroy()

		// Dismisses any dialog that is still showing so it does not outlive the activity window.
		dialog?.dismiss()
	}

	internal fun showDeletionConfirmationDialog() {
		// The trailing lambda replaces the confirmation with a loading dialog and starts deletion.
		// The outcome arrives later through approvalDeleted, which finishes the screen, or through
		// showError, which replaces the loading dialog.
		dialog = Dialogs.showAlertDialog(
			this,
			headline = getString(R.string.absence_delete_confirmation_title),
			body = getString(R.string.absence_delete_confirmation_body),
		) {
			dialog = Dialogs.showLoadingDialog(this, getString(R.string.absence_delete_loading))
			viewModel.deleteApprovalRequest()
		}
	}

	private fun initData() {
		// Finishing here sets no result, so the caller sees the default RESULT_CANCELED.
		viewModel.approvalDeleted.observe(this) {
			finish()
		}
		// Assigning the error dialog also dismisses any loading dialog that is showing.
		viewModel.showError.observe(this) { error ->
			dialog = Dialogs.showErrorDialog(this, error.prettyErrorMessage())
		}
		viewModel.showLoading.observe(this) {
			dialog = Dialogs.showLoadingDialog(this, null)
		}
		// The updated request is sent back under the same key the launch intent used.
		viewModel.approvalUpdated.observe(this) { approvalRequest ->
			setResult(RESULT_OK, Intent().putExtra(ARG_APPROVAL, approvalRequest))
			finish()
		}
	}

	//region Composables

	@Composable
	internal fun MainView() {
		// Collecting as state makes the whole view recompose whenever the view model emits a new
		// request.
		val approvalRequest by viewModel.approvalRequest.collectAsState()

		Scaffold(
			contentWindowInsets = WindowInsets.navigationBars,
			topBar = {
				Column {
					// The delete action appears only for a non-admin whose request status reports
					// isEditable. A null request or null status hides it.
					TopAppBar(
						title = {
							Text(
								text = stringResource(R.string.approval_title),
								color = colorResource(R.color.toolbar_text),
								fontSize = 16.sp,
							)
						},
						windowInsets = WindowInsets.statusBars,
						navigationIcon = {
							topBarNavigationIcon(this@ApprovalRequestDetailsActivity)
						},
						actions = {
							topBarActions(
								this@ApprovalRequestDetailsActivity,
								deleteVisible = !viewModel.isAdminMode && viewModel.approvalRequest.value?.status?.isEditable() == true,
								deleteEnabled = true,
							) {
								showDeletionConfirmationDialog()
							}
						},
						elevation = 0.dp,
						backgroundColor = colorResource(R.color.toolbar),
					)
					WelvevioDivider()
				}
			}
		) { padding ->
			Column(
				modifier = Modifier
					.fillMaxSize()
					.padding(padding)
					.padding(16.dp),
				verticalArrangement = Arrangement.spacedBy(16.dp),
			) {
				if (viewModel.isAdminMode) {
					// Admin mode requires a loaded request; the non-null assertions throw if
					// approvalRequest is still null.
					UserInfoRow(approvalRequest!!.userId, userFullName = approvalRequest!!.userFullName)
				}
				Text(
					text = viewModel.requestTitle,
					fontSize = 17.sp,
					color = colorResource(R.color.text_dark),
				)
				StatusRow()
				InfoRow(R.drawable.ic_approval_period, periodText = viewModel.periodText)
				// The partial row is optional; the period row above is always shown.
				if (viewModel.showPartialInfo) {
					InfoRow(R.drawable.ic_partial, periodText = viewModel.partialText)
				}
				// The comment row is shown only when getComment returns a non-null string.
				viewModel.getComment()?.let {
					CommentRow(it)
				}
				if (viewModel.isAdminMode) {
					Spacer(modifier = Modifier.height(12.dp))
					AdminActionRow()
				}
			}
		}
	}

	@Composable
	private fun UserInfoRow(userId: String, userFullName: String) {
		Row(
			verticalAlignment = Alignment.CenterVertically,
			horizontalArrangement = Arrangement.spacedBy(10.dp),
		) {
			AvatarView(userId, userFullName, Modifier.size(40.dp))
			Text(
				text = userFullName,
				fontSize = 20.sp,
				color = colorResource(R.color.text_dark),
			)
		}
	}

	@Composable
	private fun StatusRow() {
		// This collects the same flow separately, so the status chip recomposes on its own when
		// the request changes.
		val approvalRequest by viewModel.approvalRequest.collectAsState()

		Row(
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.CenterVertically,
		) {
			// The chip text comes from the status title resource. Its background and text colors
			// come from the request's lightColorRes and darkColorRes.
			Text(
				text = stringResource(approvalRequest!!.status?.getTitle() ?: -1),
				modifier = Modifier
					.align(Alignment.CenterVertically)
					.background(colorResource(approvalRequest!!.lightColorRes), RoundedCornerShape(4.dp))
					.padding(horizontal = 4.dp, vertical = 2.dp),
				fontSize = 17.sp,
				color = colorResource(approvalRequest!!.darkColorRes),
			)
			// Once a request leaves Pending, the name of the person who set the status is
			// appended, for example "- " followed by statusSetByFullName.
			if (approvalRequest!!.status != ApprovalStatus.Pending) {
				Spacer(modifier = Modifier.width(4.dp))
				Text(
					text = "- " + approvalRequest!!.statusSetByFullName,
					fontSize = 13.sp,
					color = colorResource(R.color.text_black),
				)
			}
		}
	}

	@Composable
	private fun InfoRow(@DrawableRes iconRes: Int, periodText: String) {
		Row(
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.Top,
		) {
			// A null content description marks the icon as decorative; the text beside it carries
			// the meaning.
			Icon(painterResource(iconRes), null, Modifier.alpha(0.6f), tint = colorResource(R.color.black))
			Spacer(modifier = Modifier.width(16.dp))
			Text(
				text = periodText,
				fontSize = 15.sp,
				color = colorResource(R.color.black),
			)
		}
	}

	@Composable
	private fun CommentRow(comment: String) {
		Row(
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.Top,
		) {
			// The icon is shifted 2dp down so it lines up with the first line of a comment that
			// may wrap.
			Icon(
				painterResource(R.drawable.ic_approval_comment), null,
				modifier = Modifier
					.padding(top = 2.dp)
					.alpha(0.6f),
				tint = colorResource(R.color.black)
			)
			Spacer(modifier = Modifier.width(16.dp))
			Text(
				text = comment,
				fontSize = 15.sp,
				color = colorResource(R.color.black),
			)
		}
	}

	@Composable
	private fun AdminActionRow() {
		val approvalRequest by viewModel.approvalRequest.collectAsState()

		Column(
			verticalArrangement = Arrangement.spacedBy(20.dp),
		) {
			// The approver comment field appears only in the TimeAndSpace flavor and only while
			// the request is Pending. It keeps its text in remembered local state, and each
			// keystroke is also passed to updateApproverComment.
			if (BuildFlavor.isTimeAndSpace() && approvalRequest?.status == ApprovalStatus.Pending) {
				var commentValue by remember { mutableStateOf("") }
				Column(
					verticalArrangement = Arrangement.spacedBy(5.dp),
				) {
					Text(
						text = stringResource(R.string.absence_comment),
						fontSize = 13.sp,
						color = colorResource(R.color.text_dark),
						modifier = Modifier.alpha(0.6f),
					)
					BasicTextField(
						value = commentValue,
						onValueChange = {
							commentValue = it
							viewModel.updateApproverComment(it)
						},
						modifier = Modifier.fillMaxWidth(),
						textStyle = TextStyle(color = colorResource(R.color.text_dark)),
					)
					// Underline below the comment field
					Box(modifier = Modifier
						.fillMaxWidth()
						.height(1.dp)
						.background(colorResource(R.color.black).copy(alpha = 0.4f)))
				}
			}
			// A Pending request gets approve and reject buttons. Otherwise only the AllHours
			// flavor gets one toggle button, and any other flavor shows no action.
			if (approvalRequest?.status == ApprovalStatus.Pending) {
				Row(
					verticalAlignment = Alignment.Top,
					horizontalArrangement = Arrangement.spacedBy(16.dp),
				) {
					Buttons.ImageButton(
						painterResource(R.drawable.ic_thumbs_up),
						contentDescription = stringResource(R.string.requests_administration_approve),
						backgroundColor = colorResource(R.color.button_primary_background),
						contentColor = colorResource(R.color.button_primary_content),
						onClick = { viewModel.acceptApprovalStatus() },
					)
					Buttons.ImageButton(
						painterResource(R.drawable.ic_thumbs_down),
						contentDescription = stringResource(R.string.requests_administration_reject),
						backgroundColor = colorResource(R.color.button_secondary_background),
						onClick = { viewModel.rejectApprovalStatus() },
					)
				}
			} else if (BuildFlavor.isAllHours()) {
				// If actionButtonText is null, the button shows an empty label rather than being
				// hidden.
				Buttons.MainButton(
					viewModel.actionButtonText ?: "",
					Modifier,
					onClick = { viewModel.toggleApprovalStatus() },
				)
			}
		}

	}

	//endregion

	//region Compose preview

	@Preview(showSystemUi = true, showBackground = true)
	@Preview(showSystemUi = true, showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
	@Composable
	private fun ScreenPreview() {
		// Sharing MainView keeps the two preview modes, light and night, identical to the real
		// screen apart from the theme.
		MainView()
	}

	//endregion
}
