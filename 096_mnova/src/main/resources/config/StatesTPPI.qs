// StatesTPPI.qs: conversion script passed to the external program with -sf for 2D data.
