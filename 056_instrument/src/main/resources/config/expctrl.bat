@echo off
rem Starts the experiment-control program (expctrl) that sits next to this script.
cd /d "%~dp0"
if exist expctrl.exe (
	start "" expctrl.exe
) else (
	echo expctrl.exe not found in %cd%
)
