/*
 * Authenticates a username/password login against stored users and grants authorities from that
 * user's menus. The submitted password arrives RSA-encrypted. It is decrypted with the embedded
 * key, then checked against the user's stored BCrypt hash. An unknown user or a mismatch throws
 * BadCredentialsException. On success, the returned token carries a LoginUser wrapping the user
 * record, with one authority per menu URL.
 */
package com.dratator.mhy.security;

import com.dratator.mhy.util.RsaUtils;
import com.dratator.system.entity.SysMenu;
import com.dratator.system.entity.SysUser;
import com.dratator.system.service.SysMenuService;
import com.dratator.system.service.SysUserService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Component;

@Component
public class YyAuthenticationProvider implements AuthenticationProvider {

	private static final Logger log = LoggerFactory.getLogger(YyAuthenticationProvider.class);

	@Autowired
	SysUserService sysUserService;

	@Autowired
	SysMenuService sysMenuService;

	/**
	 * Key text handed to RsaUtils.decrypt for every submitted password.
	 */
	public static final String RSAPrivateKey = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgSRVqVUYGRm5o+CDnA46v9i6H7PQAh6l+vbkx47A+IPzYERD7pnE0xWLxOpMdm7n1qO9KTuKNUmFW6rUT+2ME+WmXoGyzbolfLX0KPYqMTqNERki2K7pKvryMQErtMJToQ9dfUC5oSn3I4vKduLyH4U3dvLlVSDBpnBn+4t2xNVMChTteRWCdATKVPNhLRH8RuyyzRgNMNc0o664ThMqAwW2IOrPVsVLasRnGwsfIYei/VAvHLBc6fRUrSV1nf33rnPIwVPVdUp62eK95dO6mtQYjgxTKpHOKXBLQ7YxZWztT6POa+PMXb2OHt63AQqhwOKl+iWtTLdcJ4D4/2ZK/L6Q7FrPi6owy5LzYRNzEtYDRI/SSOlbMERAcPzbtjv8bjwBgUSsuG/m4MUseg/rMazanUv70RumeyEHYHa34HyxgHMeFUHWmFcL6GugP0nKfmQHjAT0vpBs+ZzKPQ/UzWsQHWid4MT+FKAP/HUKUKkbkMQJFICn2yWnQ5EaIscZDy3PxmyDPLq8g696IWMd3RAkOp1+gXLAXIfR4ynioaXHVhpm7YTjqdHKzw0/1h7ugt/hdPS+BL90Gzdp9C4UT1Myc3i0Th0Yzl1pi8zjqhRX+jrEorohzSOPG6qgCzEtzAD2Hd3jHsZ/XgebdE0ImV56Lu4kueN/PdnhPsPZRrjtnClzDXXNRTb6H/E/EkqAPv4Vvg5rXmiSSWHXBoDSjHjlmjnaBhOYDFw2/NDAqvgL35bZJMjfEyGmfs6Trap2jHVWWsNmrVKsbE8W8dshn3jv1T9+mmycoy+GXH=";

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		// The casts assume the incoming token holds a String principal and String credentials; any
		// other types fail with ClassCastException.
		String userName = (String) authentication.getPrincipal();
		String password = (String) authentication.getCredentials();

		// 用户信息
		SysUser userInfo = sysUserService.selectUserByLoginName(userName);
		if (userInfo == null) {
			throw new BadCredentialsException("用户不存在");
		}
		//前端密码是通过公钥加密，然后用私钥解密
		String decrypt = RsaUtils.decrypt(password, RSAPrivateKey);
		BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();
		// matches re-hashes the plain text with the salt stored inside the hash, so creating a
		// fresh encoder on each call gives the same result.
		boolean checkpw = encoder.matches(decrypt, userInfo.getPassword());
		if(!checkpw){
			throw new BadCredentialsException("密码不正确");
		}

		// 菜单权限
		List<SysMenu> permissionList = sysMenuService.selectMenusByUserId(userInfo.getId());

		List<GrantedAuthority> authorities = new ArrayList<>();
		// A null list yields the single authority ROLE_USER, but an empty list yields no
		// authorities at all. For example, two menus with URLs a and b grant exactly the
		// authorities a and b.
		if (null != permissionList) {
			for (SysMenu sysMenu : permissionList) {
				authorities.add(new SimpleGrantedAuthority(sysMenu.getUrl()));
			}
		} else {
			authorities.add(new SimpleGrantedAuthority("ROLE_USER"));
		}
		//将已登录用户的信息放入认证结果

		LoginUser loginUser = new LoginUser();
		loginUser.setUser(userInfo);

		// The credentials placed in the result are the still-encrypted input, not the decrypted
		// text.
		return new UsernamePasswordAuthenticationToken(loginUser,password, authorities);
	}

	@Override
	public boolean supports(Class<?> authentication) {
		// Accepts every Authentication type, so the provider manager offers this provider any
		// token; the casts in authenticate then decide whether it works.
		return true;
	}
}
