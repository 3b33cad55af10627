package com.welnelio.shareModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;

import com.welnelio.highrail.AppTestBase;
import com.welnelio.stub.UserServer;

public class UserInfoTest extends AppTestBase {
	@Test
	public void showsProfileAndOpensEditAndPassword() throws Exception {
		UserServer.Account account = UserServer.account("13933330011", "abc123");
		account.profile.put("realname", "李娜");
		account.profile.put("sex", "0");
		account.profile.put("certificatetype", "2");
		account.profile.put("certificatecode", "J1234567");
		account.profile.put("email", "ln@example.com");
		logIn(start(LoginActivity.class, new Intent(app, LoginActivity.class)), "13933330011", "abc123");

		UserInfoActivity info = start(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
		assertEquals("李娜", text(info, R.id.TvName));
		assertEquals("女", text(info, R.id.TvSex));
		assertEquals("军人证", text(info, R.id.TvCardType));
		assertEquals("J1234567", text(info, R.id.TvCardNo));
		assertEquals("ln@example.com", text(info, R.id.TvMail));

		info.findViewById(R.id.BtnEdit).performClick();
		assertEquals("J1234567", text(follow(UserEditActivity.class), R.id.EtCardNo));
		info.findViewById(R.id.BtnPwd).performClick();
		follow(PasswordEditActivity.class);
	}

	@Test
	public void withNobodyLoggedInGivesWayToLogin() throws Exception {
		UserInfoActivity info = start(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
		follow(LoginActivity.class);
		assertTrue(info.isFinishing());
	}
}
